/*
 * Pages are rasterised up front into plain ImageViews, so the real PDFView's zoom, swipe and page
 * callbacks are absent.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PDF viewer library's PDFView: renders every page of a PDF file with
 * Android's PdfRenderer, one under the other, in a vertical scroll. If the file can't be
 * rendered it shows nothing.
 */
public class PDFView extends ScrollView {
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void show(File file) {
        pages.removeAllViews();
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Page sizes are in points (1/72 inch); fit the view's width when known.
                    float scale = getWidth() > 0 ? (float) getWidth() / page.getWidth() : density * 160f / 72f;
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)),
                            Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.w("PDFView", "cannot render " + file, e);
            pages.removeAllViews();
        }
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Ignores its argument, as scrollHandle and enableAnnotationRendering also do; the library
         * applies each option.
         */
        public Configurator enableAntialiasing(boolean enabled) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enabled) {
            return this;
        }

        /**
         * Renders synchronously on the calling thread, whereas the library decodes in the
         * background.
         */
        public void load() {
            show(file);
        }
    }
}
