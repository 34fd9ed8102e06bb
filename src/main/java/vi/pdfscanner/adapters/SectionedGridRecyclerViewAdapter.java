/*
 * Wraps a base adapter and inserts extra grid cells, here filled with native ads, at positions
 * chosen through setSections. Each wrapped position is either a section cell, found by key in
 * mSections, or a base item reached by mapping back to its base index. View types, item ids and
 * binding all branch on that test. Changes reported by the base adapter are forwarded with their
 * start shifted past earlier sections. Ads in nativeAds are looked up by that same shifted
 * position.
 */
package vi.pdfscanner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import vi.pdfscanner.R;

public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    /**
     * Cleared when the base adapter is empty, which drops getItemCount to 0 so section cells are
     * not shown on their own.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by sectioned position. SparseArray keeps its keys sorted, and the early breaks in both
     * position-mapping loops depend on that.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private final Context mContext;
    /**
     * Keyed by the sectioned position of each section cell, matching the keys in mSections.
     */
    HashMap<Integer, UnifiedNativeAd> nativeAds;
    private int cellWidth;
    private int cellHeight;

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId,
                                            RecyclerView recyclerView,
                                            RecyclerView.Adapter baseAdapter, HashMap<Integer, UnifiedNativeAd> nativeAds,
                                            int cellWidth, int cellHeight) {
        mSectionResourceId = sectionResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        this.nativeAds = nativeAds;

        // Forwards base changes with their start converted to a sectioned position, so ranges
        // after a section account for the sections before them.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Each callback recomputes mValid first, so the count seen during the notification
                // already reflects an emptied or refilled base adapter.
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });

        // The RecyclerView must already have a GridLayoutManager, or this cast fails.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both branches give 1, so section cells and items each occupy a single grid cell.
                return (isSectionHeaderPosition(position)) ? 1 : 1;
            }
        });
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout parentLyt;
        public UnifiedNativeAdView adView;
        public ImageView imageView;
        public MediaView mediaView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            parentLyt = (RelativeLayout) itemView.findViewById(R.id.parentLyt);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

            imageView = (ImageView) adView.findViewById(R.id.unified_image_view);
            mediaView = adView.findViewById(R.id.ad_media);
        }
    }

    public static class Section {
        int sectionedPosition;
        int position;
        CharSequence title;

        public Section(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view);

        } else {
            return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    cellWidth + 5, cellHeight + 5);
            SectionViewHolder sectionHolder = (SectionViewHolder) sectionViewHolder;
            sectionHolder.parentLyt.setLayoutParams(relativeParams);
            // Ads are looked up by sectioned position, so the map's keys must match the
            // sectionedPosition values computed in setSections.
            UnifiedNativeAd nativeAd = nativeAds.get(position);
            populateNativeAdView(nativeAd, (SectionViewHolder) sectionViewHolder);
        } else {
            // The holder was created by the base adapter for this view type, so it is handed back
            // to that adapter with the base index.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public void setSections(Section[] sections) {
        mSections.clear();

        // Sorting by base position lets the offset loop give each later section one more slot.
        // Example: sections at base positions 4 and 0 sort to 0 and 4, and get sectioned positions
        // 0 and 5.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.position == o1.position)
                        ? 0
                        : ((o.position < o1.position) ? -1 : 1);
            }
        });


        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.position + offset;
            mSections.append(section.sectionedPosition, section);
            // The offset counts the sections already placed, since each one takes a cell ahead of
            // the base items that follow it.
            ++offset;
        }
        notifyDataSetChanged();
    }

    public int positionToSectionedPosition(int position) {

        int offset = 0;
        // Counts every section at or before the requested position.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).position <= position) {
                ++offset;
            } else {
                break;
            }
        }
        // Example: with sections at base positions 0 and 4 (sectioned 0 and 5), base position 4
        // gets an offset of 2 and lands at 6.
        return position + offset;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            // Section cells have no base index.
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // This loop compares against sectioned positions. With sections at 0 and 5, sectioned
            // position 6 subtracts 2 and maps back to base position 4.
            if (mSections.valueAt(i).sectionedPosition <= sectionedPosition) {
                --offset;
            } else {
                break;
            }
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    /**
     * Populates the {@link UnifiedNativeAdView} of a section holder with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the holder whose views are populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, SectionViewHolder adView) {
        UnifiedNativeAdView unifiedNativeAdView = adView.adView;
        VideoController vc = nativeAd.getVideoController();

        // Show the media view for video ads, otherwise the first available image.
        if (vc.hasVideoContent()) {
            unifiedNativeAdView.setMediaView(adView.mediaView);
            adView.mediaView.setVisibility(View.VISIBLE);
            adView.imageView.setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.setImageView(adView.imageView);
            adView.imageView.setVisibility(View.VISIBLE);
            adView.mediaView.setVisibility(View.GONE);

            // Only the first image with a non-null drawable is shown. An empty or null list leaves
            // whatever the recycled image view last held.
            List<NativeAd.Image> images = nativeAd.getImages();

            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    NativeAd.Image image = images.get(i);
                    if (image != null) {
                        Drawable drawable = image.getDrawable();
                        if (drawable != null) {
                            adView.imageView.setImageDrawable(drawable);
                            break;
                        }
                    }
                }
            }

        }

        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // The body may be missing, so it is hidden in that case.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space, so the rest of the ad layout does not shift when
            // the body is missing.
            unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Called last, after every asset view has been filled, so the ad is attached to a fully
        // populated view.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }
}
