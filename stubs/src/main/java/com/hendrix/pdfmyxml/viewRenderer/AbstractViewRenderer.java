// Stand-in for pdfmyxml's AbstractViewRenderer (JitPack-only, not served; Java, as the library): inflates a
// layout, lets the subclass fill it and draws it into a bitmap of the page size.
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractViewRenderer {
    private final Context context;
    private final int layoutResId;
    private boolean reuseBitmap;
    private Bitmap bitmap;

    public AbstractViewRenderer(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    protected abstract void initView(View view);

    public void setReuseBitmap(boolean reuse) { reuseBitmap = reuse; }

    public Bitmap render(int width, int height) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        initView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap b = reuseBitmap && bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (reuseBitmap) bitmap = b;
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return b;
    }
}
