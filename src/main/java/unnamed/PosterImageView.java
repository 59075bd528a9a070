/*
 * Poster view that, when run as a Task, shows the loader's cached bitmap or requests an
 * asynchronous load. With focusEnabled, the bitmap is shown only after a focus point has been set
 * from FocusPointCache. The image matrix is then rebuilt on every frame or drawable change, so the
 * crop follows that point.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class PosterImageView extends ImageView implements Task {
    public boolean focusEnabled; public float focusX=-1f, focusY;
    public boolean loadStarted;
    public final String url;
    public final TextView placeholderView;
    public final FocusMenuView loader;
    public final int targetWidth, targetHeight;
    public PosterImageView(FocusMenuView loader, Context context, String url, int targetWidth, int targetHeight, TextView placeholderView) { super(context); this.loader = loader; this.url = url == null ? "" : url; this.targetWidth = targetWidth; this.targetHeight = targetHeight; this.placeholderView = placeholderView; setScaleType(ScaleType.CENTER_CROP); }
    @Override
    public void execute() {
        // loadStarted makes execute run at most once; a null URL became empty in the constructor
        // and never loads.
        if (loadStarted || url.isEmpty()) return; loadStarted = true;
        Bitmap cached = loader.theme.getCached(targetWidth, url);
        if (cached != null) { applyBitmap(cached, false); } else
        loader.theme.load(url, targetWidth, targetHeight, new ApiCallbackAdapter(this, 2), null);
    }
    /** Escala "cover"; o corte vertical segue o ponto de foco, ou 25% do excesso sem foco válido. */
    public void updateImageMatrix() {
        Drawable dr=getDrawable(); int vw=getWidth()-getPaddingLeft()-getPaddingRight(), vh=getHeight()-getPaddingTop()-getPaddingBottom(); if(dr==null||vw<=0||vh<=0) return; int dw=dr.getIntrinsicWidth(),dh=dr.getIntrinsicHeight(); float fx=focusX,fy=focusY; float[] v;
        // Example: a 300x600 drawable in a 300x200 view gives scale 1, visibleH 200 and overflow
        // 400. Without a valid focus (focusX starts at -1) the image shifts up 100. With fx 0.5
        // and fy 0.5 the offset is (0.15+0.5)*600-100=290, clamped to 0..400.
        if(dw>0&&dh>0&&vw>0&&vh>0){ float scale=Math.max((float)vw/dw,(float)vh/dh), dx=(vw-dw*scale)/2f, visibleH=vh/scale, overflow=dh-visibleH;
            if(overflow<=0) v=new float[]{scale,dx,(vh-dh*scale)/2f};
            else v=new float[]{scale,dx,-(fx>=0f&&fx<=1f&&fy>0f&&fy<1f ? Math.max(0f,Math.min(overflow,(fy*0.3f+fx)*dh-visibleH/2f)) : 0.25f*overflow)*scale};
        } else v=new float[]{1,0,0};
        Matrix m=new Matrix(); m.setScale(v[0],v[0]); m.postTranslate(Math.round(v[1]),Math.round(v[2])); setImageMatrix(m);
    }
    /**
     * The focus point is taken from the first source that has it: the memory map, read under its
     * lock; then FocusPointCache.lookup, whose result is applied by a task posted to this view;
     * otherwise a WorkTask run on the cache executor with a CallbackAdapter2.
     */
    public void applyBitmap(Bitmap bitmap, boolean animate) { if(!focusEnabled){showBitmap(bitmap,animate);return;} String key=url; HashMap cache=FaceFocusCache.focusByUrl; float[] v; synchronized(cache){v=(float[])cache.get(key);} if(v!=null){focusX=v[0];focusY=v[1];showBitmap(bitmap,animate);return;} CallbackAdapter2 callback=new CallbackAdapter2(0, this, bitmap); float[] stored=FocusPointCache.lookup(key); if(stored!=null){post(new WorkTask(this, 5, stored, bitmap));return;} WorkTask task=new WorkTask(bitmap, 29, key, callback); FocusPointCache.executor.execute(task); }
    public void showBitmap(Bitmap bitmap, boolean animate) {
        setImageBitmap(bitmap);
        if (placeholderView != null) placeholderView.setVisibility(View.GONE);
        if (animate && !loader.rtl) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }
    @Override public boolean setFrame(int l,int t,int r,int b){boolean c=super.setFrame(l,t,r,b);if(focusEnabled)updateImageMatrix();return c;}
    @Override public void setImageDrawable(Drawable drawable){super.setImageDrawable(drawable);if(focusEnabled)updateImageMatrix();}
}
