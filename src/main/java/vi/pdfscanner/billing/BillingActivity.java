/*
 * Shows three subscription plans with titles and prices taken from BillingViewModel, works out
 * each longer plan's discount against repeated monthly payments, and starts a purchase for
 * whichever plan was tapped last. onCreate calls its steps in a fixed order: views are bound and
 * the view model is created before loadPrices reads plan details into those views. Tapping a plan
 * updates selectedSku and its highlight, and the subscribe button buys that SKU. Purchase results
 * come back through the listener as toasts, and a success also refreshes PremiumManager.
 */
package vi.pdfscanner.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.mivevo.document.scanner.R;

import premium.PremiumManager;

import purchase.BillingViewModel;

import vi.pdfscanner.main.App;

public class BillingActivity extends AppCompatActivity {

    public BillingViewModel viewModel;
    /**
     * Index 0 is monthly, 1 yearly and 2 six-monthly; the fields named threeMonth display entry 2.
     */
    public static final String[] SUBSCRIPTION_IDS = new String[] {
            "camscan_monthly_sub", "camscan_yearly_sub", "camscan_6monthly_sub"
    };
    /**
     * The yearly plan is the selection until a plan is tapped.
     */
    public String selectedSku = SUBSCRIPTION_IDS[1];
    public LinearLayout backLayout, detailsLayout, moreDetailLayout;
    public RelativeLayout monthLayout, yearLayout, threeMonthLayout, subscribeLayout;
    public TextView monthName, monthPrice, yearName, yearDiscount, yearPrice, threeMonthName,
            threeMonthDiscount, threeMonthPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        bindViews();
        initViewModel();
        loadPrices();
        setClickListeners();
        setBillingListener();
    }

    public final void bindViews() {
        backLayout = findViewById(R.id.loutBack);
        detailsLayout = findViewById(R.id.loutDetails);
        moreDetailLayout = findViewById(R.id.loutMoreDetail);

        monthLayout = findViewById(R.id.loutMonth);
        yearLayout = findViewById(R.id.loutYear);
        threeMonthLayout = findViewById(R.id.lout3Month);

        subscribeLayout = findViewById(R.id.loutSubscribe);

        monthName = findViewById(R.id.tv_month_name);
        monthPrice = findViewById(R.id.tv_month_price);

        yearName = findViewById(R.id.tv_year_name);
        yearDiscount = findViewById(R.id.tv_year_dis);
        yearPrice = findViewById(R.id.tv_year_price);

        threeMonthName = findViewById(R.id.tv_3_month_name);
        threeMonthDiscount = findViewById(R.id.tv_3_month_dis);
        threeMonthPrice = findViewById(R.id.tv_3_month_price);

    }

    public final void setClickListeners() {
        backLayout.setOnClickListener(this::onBackClicked);
        detailsLayout.setOnClickListener(this::openDetails);
        moreDetailLayout.setOnClickListener(this::openMoreDetails);
        monthLayout.setOnClickListener(this::selectMonthPlan);
        yearLayout.setOnClickListener(this::selectYearPlan);
        threeMonthLayout.setOnClickListener(this::selectThreeMonthPlan);
        subscribeLayout.setOnClickListener(this::onSubscribeClicked);
    }

    public final void initViewModel() {
        // The factory takes the billing repository held in the App's appContainer.
        BillingViewModel.Factory factory =
                new BillingViewModel.Factory(((App) getApplication()).appContainer.billingRepository);
        // The owner hands out a fresh store on every request
        viewModel = new ViewModelProvider(ViewModelStore::new, factory).get(BillingViewModel.class);
    }

    public final void loadPrices() {
        BillingViewModel.PlanDetails monthSD = viewModel.getPlanDetails(SUBSCRIPTION_IDS[0]);
        monthName.setText(monthSD.title);
        monthPrice.setText(monthSD.formattedPrice);
        // This local double hides the monthPrice TextView field for the rest of loadPrices.
        double monthPrice = monthSD.priceAmount;

        BillingViewModel.PlanDetails yearSD  = viewModel.getPlanDetails(SUBSCRIPTION_IDS[1]);
        yearName.setText(yearSD.title);
        yearPrice.setText(yearSD.formattedPrice);
        double pricePerYear = monthPrice*12;
        double yearPerYear = yearSD.priceAmount;
        // Discount of the yearly price against twelve monthly payments, truncated by the cast:
        // monthly 5.00 and yearly 30.00 give (60 − 30) × 100 / 60 = 50, shown as "50% off".
        int percent = (int) ((pricePerYear-yearPerYear)*100/pricePerYear);
        yearDiscount.setText(percent + "% off");

        BillingViewModel.PlanDetails threeMonthSD = viewModel.getPlanDetails(SUBSCRIPTION_IDS[2]);
        threeMonthName.setText(threeMonthSD.title);
        threeMonthPrice.setText(threeMonthSD.formattedPrice);
        // Entry 2 is compared with six monthly payments: monthly 5.00 and 24.00 for the plan give
        // (30 − 24) × 100 / 30 = 20, so "20% off".
        double pricePer3Month = monthPrice*6;
        double threeMonthPricePer6Month = threeMonthSD.priceAmount;
        try {
            int howMuchPercent = (int)((pricePer3Month-threeMonthPricePer6Month)*100/pricePer3Month);
            threeMonthDiscount.setText(howMuchPercent + "% off");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void setBillingListener() {
        viewModel.setPurchaseListener(new BillingViewModel.PurchaseListener() {
            @Override
            public void onPurchaseError(String msg) {
                Toast.makeText(BillingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPurchaseSuccess(String msg) {
                Toast.makeText(BillingActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Only a successful purchase refreshes the premium state; both outcomes show the
                // message as a toast.
                PremiumManager.getInstance().refresh();
            }
        });
    }

    private void onBackClicked(View v) {
        this.onBackPressed();
    }
    /**
     * Both detail controls open the same PremiumDetailActivity.
     */
    private void openDetails(View v){
        Intent intent = new Intent(BillingActivity.this, PremiumDetailActivity.class);
        startActivity(intent);
    }

    private void openMoreDetails(View v){
        Intent intent = new Intent(BillingActivity.this, PremiumDetailActivity.class);
        startActivity(intent);
    }

    private void selectMonthPlan(View v) {
        selectedSku = SUBSCRIPTION_IDS[0];
        // The monthly plan has no discount label, so null is passed and both discount labels go
        // back to gray.
        highlightPlan(monthLayout, monthName, null);
    }

    private void selectYearPlan(View v) {
        selectedSku = SUBSCRIPTION_IDS[1];
        highlightPlan(yearLayout, yearName, yearDiscount);
    }

    private void selectThreeMonthPlan(View v) {
        selectedSku = SUBSCRIPTION_IDS[2];
        highlightPlan(threeMonthLayout, threeMonthName, threeMonthDiscount);
    }

    /**
     * All three plans are reset to the disabled look before the chosen one is marked; reversing
     * the order would paint the chosen plan gray again. The third argument is the chosen plan's
     * discount label, or null when it has none.
     */
    public final void highlightPlan(RelativeLayout planLayout, TextView planName, TextView view) {

        monthLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pur_border_disabled, null));
        yearLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pur_border_disabled, null));
        threeMonthLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pur_border_disabled, null));

        planLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pur_border_selected, null));

        monthName.setTextColor(this.getResources().getColor(R.color.gray));
        yearName.setTextColor(this.getResources().getColor(R.color.gray));
        threeMonthName.setTextColor(this.getResources().getColor(R.color.gray));

        planName.setTextColor(this.getResources().getColor(R.color.premium_color));

        if (view != null) {

            yearDiscount.setBackgroundColor(this.getResources().getColor(R.color.gray_text_trans));
            threeMonthDiscount.setBackgroundColor(this.getResources().getColor(R.color.gray_text_trans));
            view.setBackgroundColor(this.getResources().getColor(R.color.premium_color));

            yearDiscount.setTextColor(this.getResources().getColor(R.color.gray));
            threeMonthDiscount.setTextColor(this.getResources().getColor(R.color.gray));
            view.setTextColor(this.getResources().getColor(R.color.white));

        } else {
            yearDiscount.setBackgroundColor(this.getResources().getColor(R.color.gray_text_trans));
            threeMonthDiscount.setBackgroundColor(this.getResources().getColor(R.color.gray_text_trans));

            yearDiscount.setTextColor(this.getResources().getColor(R.color.gray));
            threeMonthDiscount.setTextColor(this.getResources().getColor(R.color.gray));
        }
    }

    private void onSubscribeClicked(View v) {
        purchase(selectedSku);
    }

    /**
     * Passes this activity and the SKU to the view model, which handles the purchase and reports
     * back through the listener set in setBillingListener.
     */
    public void purchase(String sku) {
        viewModel.purchase(this, sku);
    }

}
