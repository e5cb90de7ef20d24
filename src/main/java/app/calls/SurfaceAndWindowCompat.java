/*
 * Groups static one-line wrappers around platform APIs for surfaces and surface transactions,
 * image readers, window insets, popups, styled attributes and putting the service in the
 * foreground, filling in fixed arguments where the call needs them.
 */
package app.calls;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ButtonBarLayout;

import lk.oceancrm.ocean_phone.LinkService;

import widget.ClipView;

public abstract class SurfaceAndWindowCompat {
    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }
    
    public static ImageReader createImageReader(int width, int height) {
        // RGBA_8888 images, at most 3 acquired at once, with buffers the GPU can both sample and
        // render into.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }
    public static ImageReader createImageReaderForYuv(int width, int height) {
        // The private format leaves the pixel layout to the device, so the images are for GPU
        // sampling rather than CPU reading; up to 7 may be held at once.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 7, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
    public static void setClippedToScreen(ClipView view) {
        view.setIsClippedToScreen(true);
    }
    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }
    public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
    public static Insets createInsets(int bottom) {
        // Only the bottom edge is set: createInsets(48) gives left, top and right 0 and bottom 48.
        return Insets.of(0, 0, 0, bottom);
    }
    public static void setNonModal(PopupWindow window) {
        window.setTouchModal(false);
    }
    public static void saveAttributeDataForStyleable(
            ButtonBarLayout buttonBarLayout, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray) {
        // Passes 0 for both the default style attribute and the default style resource.
        buttonBarLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, 0, 0);
    }
    public static void setSurfaceLayer(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        // Layer 1000 puts the surface above siblings with a lower layer; it takes effect when the
        // transaction is applied.
        transaction.setLayer(surface, 1000);
    }
    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        transaction.setVisibility(surface, true);
    }
    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        transaction.setVisibility(surface, false);
    }
    public static SurfaceControl.Transaction newSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void saveStyleableData() {
    }
    public static void startForegroundService(LinkService phone, Notification notification) {
        // Notification id 1 belongs to the foreground service, apart from ids 2 to 4 the call
        // tasks use.
        phone.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}
