/*
 * Shows a scanned page through PreviewController and wires the screen's buttons to its actions:
 * re-edit, share, delete, signature, text recognition, save to album, mail, PDF export and
 * printing. The controller is built and told to load the image in onCreate, and most buttons only
 * forward to it; several ignore taps while getProcessing reports work in progress. An interstitial
 * ad may be shown before sharing, with the share done after the ad closes. A local broadcast
 * refreshes single adapter items, and leaving the screen reports the page count back to the
 * caller.
 */
package vi.pdfscanner.activity.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import vi.pdfscanner.R;
import vi.pdfscanner.activity.ocr.TextRecognizerActivity;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.utils.AppUtility;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;

public class PreviewActivity extends AppCompatActivity {
    /**
     * Created in onCreate; the receiver checks it and its adapter for null before use.
     */
    PreviewController previewController;
    private LinearLayout loutPreviewActionSet;
    /**
     * Refreshes only the adapter item at "notify_position" when a "notify_intent" local broadcast
     * arrives; a missing extra refreshes position 0.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pos = intent.getIntExtra("notify_position", 0);
            if (previewController != null && previewController.previewAdapter != null)
                previewController.previewAdapter.notifyItemChanged(pos);
        }
    };
    private Dialog materialDialog;
    private Preference preference;
    /**
     * Set in onPause and cleared after the lock check in onResume, after an activity result, or
     * when the ad closes, so the lock prompt follows only a real trip away.
     */
    boolean fromBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        AppUtility.freeMemory();
        init();

        // With app lock on, FLAG_SECURE blocks screenshots and hides the window's content in the
        // recent-apps view.
        if (preference.isAppLock())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        // One interstitial is requested per visit to this screen; the share buttons show it only
        // if it has finished loading by the time they are tapped.
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        previewController = new PreviewController(this, preference);
        // When the activity is already finishing after the controller was built, image loading,
        // the receiver and all button wiring are skipped.
        if (isFinishing())
            return;
        previewController.loadImage();

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("notify_intent"));

        //main buttons
        findViewById(R.id.imgBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.loutEdit).setOnClickListener(v -> {
            // Taps are ignored while the controller reports it is processing.
            if (previewController.getProcessing())
                return;
            previewController.reEdit();
        });

        findViewById(R.id.lout_Share).setOnClickListener(v -> {
            if (previewController.getProcessing())
                return;
            // Shares at once when no ad is loaded; otherwise the ad is shown and sharing waits for
            // onAdClosed.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                previewController.ShareSinglePdfImage();
            }

            // The listener is attached again on every tap, after show(), replacing the previous
            // one. Closing the ad resets fromBackground, which the full-screen ad's pause set, and
            // then shares.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    fromBackground = false;
                    previewController.ShareSinglePdfImage();
                }
            });
        });

        // Unlike most buttons here, delete does not check getProcessing.
        findViewById(R.id.loutDelete).setOnClickListener(v -> previewController.deleteDialog());

        //main buttons set
        findViewById(R.id.loutTextRec).setOnClickListener(v -> {
            if (previewController.getProcessing()) {
                return;
            }

            Intent intent = new Intent(PreviewActivity.this, TextRecognizerActivity.class);
            intent.putExtra("path", previewController.getPath());
            intent.putExtra("name", previewController.getName());
            // Request code 1 gets no handling in onActivityResult beyond resetting fromBackground.
            startActivityForResult(intent, 1);
        });

        findViewById(R.id.loutAddSignature).setOnClickListener(v -> {
            if (previewController.getProcessing())
                return;
            previewController.signDialog();
        });


        final Animation animMoveUp = AnimationUtils.loadAnimation(this,
                R.anim.action_up);

        // Opens the secondary action panel with the slide-up animation; ic_cancel and the back
        // button hide it again.
        findViewById(R.id.loutPreviewAction).setOnClickListener(v -> {
            if (previewController.getProcessing())
                return;
            loutPreviewActionSet.startAnimation(animMoveUp);
            loutPreviewActionSet.setVisibility(View.VISIBLE);
        });

        findViewById(R.id.ic_cancel).setOnClickListener(v -> loutPreviewActionSet.setVisibility(View.GONE));

        //single set buttons
        findViewById(R.id.loutSaveToAlbum).setOnClickListener(
                v -> previewController.saveFileAlbum(true)
        );

        // Uses the stored "user_mail" address when one is set; otherwise it asks for one through
        // the controller's dialog, which is given the preference.
        findViewById(R.id.loutMailMySelf).setOnClickListener(view -> {
            //send to my self
            String userEmail = preference.getString("user_mail");
            if (userEmail == null) {
                previewController.dialogMailToSelf(preference);
            } else {
                previewController.mailToMySelf(userEmail);
            }
        });


        // The two PDF actions differ only in the boolean passed to createPdf.
        findViewById(R.id.loutPdfPreview).setOnClickListener(
                v -> previewController.createPdf("share", false, PreviewActivity.this)
        );
        findViewById(R.id.loutPdfPages).setOnClickListener(
                v -> previewController.createPdf("share", true, PreviewActivity.this)
        );
        findViewById(R.id.loutAirPrint).setOnClickListener(
                v -> {
                    // API 19, Android 4.4, is the first level with the platform print framework;
                    // older devices only get a toast.
                    if (Build.VERSION.SDK_INT >= 19)
                        previewController.createPdfAirPrint("print", PreviewActivity.this);
                    else
                        Toast.makeText(this, "Your Sdk Version Not Supported !", Toast.LENGTH_SHORT).show();
                }
        );

        // Same ad-then-share flow as lout_Share, but without the getProcessing guard.
        findViewById(R.id.loutShare).setOnClickListener(
                v -> {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        previewController.ShareSinglePdfImage();
                    }
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            fromBackground = false;
                            previewController.ShareSinglePdfImage();
                        }
                    });
                }
        );
    }

    private void init() {
        loutPreviewActionSet = findViewById(R.id.loutPreviewActionSet);
        preference = new Preference(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        fromBackground = true;
        CDialog.hideKeyboard(PreviewActivity.this);
        if (materialDialog != null)
            materialDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromBackground && !BiometricUtils.isDeviceLocked(this)) {
            fromBackground = false;
            if (preference != null && preference.isAppLock()) {
                CDialog.getInstance().askAppLockDialog(PreviewActivity.this, (dialog, which) -> materialDialog = dialog);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so clearing the flag keeps a return from any
        // launched activity from triggering the lock prompt.
        fromBackground = false;
        // A RESULT_OK for request code 0 passes its data to updateSign; other codes, including the
        // recognizer's 1, are ignored.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                assert data != null;
                //update sign
                previewController.updateSign(data);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onCreate before the rest of teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
        AppUtility.freeMemory();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the action panel; only a second press leaves the screen.
        if (loutPreviewActionSet.getVisibility() == View.VISIBLE) {
            loutPreviewActionSet.setVisibility(View.GONE);
        } else {
            // If getMainSize is 5 and getCurrentSize is 4, the caller gets RESULT_OK with the
            // group id and size 4; equal sizes give RESULT_CANCELED with only the size.
            if (previewController.getMainSize() != previewController.getCurrentSize()) {
                Intent intent = new Intent();
                intent.putExtra(NoteGroup.class.getSimpleName(), previewController.getNoteGroup().id);
                intent.putExtra("noteGroupSize", previewController.getCurrentSize());
                setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("noteGroupSize", previewController.getCurrentSize());
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }
}
