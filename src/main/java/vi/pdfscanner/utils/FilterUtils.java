/*
 * Maps a fixed set of preset names to GPUImage filter chains and installs them on a GPUImage.
 * filterNames builds the list items from the same eight names that the switch statements match, so
 * the strings must stay in sync: a listed name missing from a switch falls to the default
 * pass-through filter. The two-argument applyGroupFilter installs a preset alone. The
 * five-argument one adds the user's contrast, brightness and sharpness filters after the preset's
 * steps and installs the combined group.
 */
package vi.pdfscanner.utils;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;

import vi.pdfscanner.adapters.filterAdapter.FilterItem;

public class FilterUtils {
    /**
     * Returns a fresh list on each call, in display order, with only the filter name set on each
     * item.
     */
    public static ArrayList<FilterItem> filterNames() {
        ArrayList<FilterItem> filterItems = new ArrayList<>();
        String[] names = {"Original", "Auto", "Light", "Scan", "Xerox", "Sharpen", "Enhance", "Dark"};


        for (String name : names) {
            FilterItem item = new FilterItem();
            item.setFilterName(name);
            filterItems.add(item);

        }
        return filterItems;
    }

    public static void applyGroupFilter(GPUImage mGPUImage, String filterName) {
        // Null or empty names are treated as Original, so the switch never sees null; for example
        // "" installs a plain GPUImageFilter, which passes the image through unchanged.
        filterName = filterName == null || filterName.equals("") ? "Original" : filterName;
        switch (filterName) {
            case "Original": {
                mGPUImage.setFilter(new GPUImageFilter());
                break;
            }
            case "Auto": {
                // A group runs its filters in the order they were added, each taking the previous
                // one's output, so reordering these lines changes the result.
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageExposureFilter(0.4f));
                group.addFilter(new GPUImageGammaFilter(0.8f));
                group.addFilter(new GPUImageSoftLightBlendFilter());
                mGPUImage.setFilter(group);
                break;
            }
            case "Light": {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageExposureFilter(0.4f));
                group.addFilter(new GPUImageGammaFilter(1.0f));
                mGPUImage.setFilter(group);
                break;
            }
            case "Scan": {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                // Saturation 0 drops colour first, so the exposure and gamma steps that follow
                // work on a gray image.
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageExposureFilter(0.6f));
                group.addFilter(new GPUImageGammaFilter(2.0f));
                mGPUImage.setFilter(group);
                break;
            }

            case "Xerox": {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                // Contrast is raised before colour is removed and exposure is applied, so the
                // stretch acts on the original colour values.
                group.addFilter(new GPUImageContrastFilter(1.2f));
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageExposureFilter(0.3f));
                group.addFilter(new GPUImageGammaFilter(1.0f));
                mGPUImage.setFilter(group);
                break;
            }

            case "Sharpen": {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter(1.1f));
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageExposureFilter(0.4f));
                group.addFilter(new GPUImageGammaFilter(1.0f));

                // Sharpening runs after the tone steps, so it acts on the already brightened gray
                // image.
                group.addFilter(new GPUImageSharpenFilter(0.1f));
                group.addFilter(new GPUImageSoftLightBlendFilter());
                mGPUImage.setFilter(group);
                break;
            }
            case "Enhance": {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageSaturationFilter(0.f));
                // Grayscale follows saturation 0, so the gamma and colour balance steps both
                // receive a gray image.
                group.addFilter(new GPUImageGrayscaleFilter());

                group.addFilter(new GPUImageGammaFilter(1.2f));
                group.addFilter(new GPUImageColorBalanceFilter());
                mGPUImage.setFilter(group);
                break;
            }
            case "Dark": {
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                // Brightness 0 is the neutral value, so the tone change in this preset comes from
                // the 1.5 contrast step.
                group.addFilter(new GPUImageGrayscaleFilter());
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageBrightnessFilter(0f));
                group.addFilter(new GPUImageContrastFilter(1.5f));
                mGPUImage.setFilter(group);
                break;
            }
            // Matching is exact and case-sensitive, so any other name, such as "dark" or "Xerox "
            // with a trailing space, gets the pass-through filter.
            default:
                mGPUImage.setFilter(new GPUImageFilter());
        }
    }

    /**
     * filterName must not be null, because switching on a null String throws NullPointerException;
     * unlike the two-argument version, an empty name is not mapped to Original.
     */
    public static void applyGroupFilter(GPUImage mGPUImage, String filterName, float contratst, float brightness, float sharpness) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // Cases only add steps to the group; the group is installed once, after the switch, with
        // the three user adjustments at the end.
        switch (filterName) {
            // For Original and unknown names no preset steps are added, so the installed group
            // holds only the three adjustment filters, and that group replaces the filter set
            // here.
            case "Original": {
                mGPUImage.setFilter(new GPUImageFilter());
                break;
            }
            case "Auto": {
                group.addFilter(new GPUImageExposureFilter(0.4f));
                group.addFilter(new GPUImageGammaFilter(0.8f));
                group.addFilter(new GPUImageSoftLightBlendFilter());
                break;
            }
            case "Light": {
                group.addFilter(new GPUImageExposureFilter(0.4f));
                group.addFilter(new GPUImageGammaFilter(1.0f));
                break;
            }
            case "Scan": {
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageExposureFilter(0.6f));
                group.addFilter(new GPUImageGammaFilter(2.0f));
                break;
            }

            case "Xerox": {
                group.addFilter(new GPUImageContrastFilter(1.2f));
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageExposureFilter(0.3f));
                group.addFilter(new GPUImageGammaFilter(1.0f));
                break;
            }

            case "Sharpen": {
                group.addFilter(new GPUImageContrastFilter(1.1f));
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageExposureFilter(0.4f));
                group.addFilter(new GPUImageGammaFilter(1.0f));

                group.addFilter(new GPUImageSharpenFilter(0.1f));
                group.addFilter(new GPUImageSoftLightBlendFilter());
                break;
            }
            case "Enhance": {
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageGrayscaleFilter());

                group.addFilter(new GPUImageGammaFilter(1.2f));
                group.addFilter(new GPUImageColorBalanceFilter());
                break;
            }
            case "Dark": {
                group.addFilter(new GPUImageGrayscaleFilter());
                group.addFilter(new GPUImageSaturationFilter(0.f));
                group.addFilter(new GPUImageBrightnessFilter(0f));
                group.addFilter(new GPUImageContrastFilter(1.5f));
                break;
            }
            default:
                mGPUImage.setFilter(new GPUImageFilter());
        }

        // Contrast 1.0, brightness 0.0 and sharpness 0.0 are GPUImage's neutral values, so passing
        // them leaves only the preset's effect.
        group.addFilter(new GPUImageContrastFilter(contratst));
        group.addFilter(new GPUImageBrightnessFilter(brightness));
        group.addFilter(new GPUImageSharpenFilter(sharpness));
        mGPUImage.setFilter(group);

    }
}
