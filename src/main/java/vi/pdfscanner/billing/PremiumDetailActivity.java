/*
 * Shows the premium features as a vertical list filled by PremiumFeatureAdapter, with a back
 * control that acts like the system back button. bindViews has to run before the listener and
 * adapter are set, because both use the fields it fills.
 */
package vi.pdfscanner.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import adapters.PremiumFeatureAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.document.scanner.R;

public class PremiumDetailActivity extends AppCompatActivity {

    public LinearLayout backLayout;
    public RecyclerView premiumList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_detail);

        bindViews();

        backLayout.setOnClickListener(this::onBackClicked);

        // Vertical and not reversed, so the first item of the adapter appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(PremiumDetailActivity.this,
                LinearLayoutManager.VERTICAL, false);
        premiumList.setLayoutManager(layoutManager);
        PremiumFeatureAdapter adapter = new PremiumFeatureAdapter(PremiumDetailActivity.this);
        premiumList.setAdapter(adapter);
    }

    public final void bindViews() {
        backLayout = findViewById(R.id.loutBack);
        premiumList = findViewById(R.id.premium_rv);
    }

    private void onBackClicked(View v) {
        this.onBackPressed();
    }
}
