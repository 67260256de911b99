/*
 * Robolectric tests, with native graphics so drawing produces real pixels, for the app's custom
 * views and list helpers. They check that the multi-type adapter inflates the right layout per
 * item type and that two layout managers end a smooth scroll with the target item centred. They
 * also check a progress circle's pie and the circle animation view's image and animation
 * lifecycle. The draw helper renders a view at a fixed size into a bitmap so single pixels can be
 * asserted.
 */
package com.aldaza.apphelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.adapter.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * EXACTLY specs force the requested size whatever the view's own layout params say. The ARGB
     * bitmap starts fully transparent, so any pixel the view leaves untouched reads back as 0.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Minimal MultiItemEntity whose view type is fixed when it is built.
     */
    private static class Item implements MultiItemEntity {
        final int type;

        Item(int type) {
            this.type = type;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    @Test
    public void multiItemAdapterPicksEachTypesLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Items have types 7, 3, 7; convert stays empty because only layout inflation is checked
        // here, not binding.
        BaseMultiItemQuickAdapter<Item, BaseViewHolder> adapter = new BaseMultiItemQuickAdapter<Item, BaseViewHolder>(
                Arrays.asList(new Item(7), new Item(3), new Item(7))) {
            @Override
            protected void convert(BaseViewHolder helper, Item item) {
            }
        };
        adapter.addItemType(3, R.layout.item_market_top);
        adapter.addItemType(7, R.layout.item_clean_cache_tosk);
        FrameLayout parent = new FrameLayout(activity);
        // Expected ids per position follow the type mapping: type 7 inflates the cache-clean
        // layout holding circleAnimationView, and type 3 inflates the market layout holding
        // circleProgressBar.
        int[] expectedViews = {R.id.circleAnimationView, R.id.circleProgressBar, R.id.circleAnimationView};
        for (int position = 0; position < 3; position++) {
            // getItemViewType turns the position into the item's type, and onCreateViewHolder
            // inflates the layout registered for that type.
            View item = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).itemView;
            assertNotNull(item.findViewById(expectedViews[position]));
        }
    }

    /**
     * Signed distance along the scroll axis between the item's centre and the list's centre,
     * written as (start + end - size) / 2. For example, top 300, bottom 400 and height 700 give 0,
     * which means centred.
     */
    private static int centreOffset(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        return list.getLayoutManager().canScrollVertically() ? (item.getTop() + item.getBottom() - list.getHeight()) / 2
                : (item.getLeft() + item.getRight() - list.getWidth()) / 2;
    }

    @Test
    public void layoutManagersCentreSmoothScrolls() {
        // The controller is kept so the activity can be destroyed once both managers are tested.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        CustomLayoutManager marketRow = new CustomLayoutManager(activity);
        marketRow.setOrientation(RecyclerView.HORIZONTAL);
        for (RecyclerView.LayoutManager manager : new RecyclerView.LayoutManager[]{
                new CenterLayoutManager(activity, null, 0, 0), marketRow}) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(manager);
            // Thirty fixed 100x100 items make the content longer than the screen, so scrolling is
            // possible. Items are focusable in touch mode so requestFocus works under
            // Robolectric's touch mode.
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = new View(parent.getContext());
                    view.setFocusableInTouchMode(true);
                    view.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                    return new RecyclerView.ViewHolder(view) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 30;
                }
            });
            activity.setContentView(list);
            // Running pending main-looper work performs the first layout, so findViewByPosition
            // returns attached views.
            shadowOf(Looper.getMainLooper()).idle();
            if (manager instanceof CenterLayoutManager) {
                // The home row scrolls to a focused poster this way.
                list.smoothScrollToPosition(10);
            } else {
                // The market's row: horizontal; when a scroll settles, LinearSmoothScroller centres
                // the focused item.
                list.addOnScrollListener(new LinearSmoothScroller());
                // Item 3 is focused while still off centre, as the next assertion checks, so any
                // centring must come from the scroll listener.
                manager.findViewByPosition(3).requestFocus();
                assertNotEquals(0, centreOffset(list, 3));
                // A one-pixel scroll starts a scroll whose settling fires the listener, which then
                // centres the focused item.
                list.smoothScrollBy(1, 0);
            }
            // Advances five seconds of looper time so the smooth-scroll animation runs to
            // completion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // One pixel of slack absorbs integer halving in the centre calculation.
            assertTrue(Math.abs(centreOffset(list, manager instanceof CenterLayoutManager ? 10 : 3)) <= 1);
        }
        // Destroys the activity so its views are released after the test.
        controller.destroy();
    }

    @Test
    public void progressCircleDrawsAPieOfProgressOnlyWithARadius() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyProgressCircle circle = LayoutInflater.from(activity).inflate(R.layout.item_market_top, null)
                .findViewById(R.id.circleProgressBar);
        circle.setVisibility(View.VISIBLE);
        circle.setMax(100);
        circle.setProgress(25);
        Bitmap pie = draw(circle, 100, 100);
        // At 25 of 100 the pie should cover only the upper-right quarter. Only the alpha byte is
        // compared, so anti-aliased edges cannot change the result.
        int colour = activity.getResources().getColor(R.color.progress_fg);
        assertEquals(colour >>> 24, pie.getPixel(75, 25) >>> 24);
        assertEquals(0, pie.getPixel(25, 25));
        assertEquals(0, pie.getPixel(75, 75));

        // Built from code, without the layout's attributes, so it has no radius; the same progress
        // must leave the pixel transparent.
        MyProgressCircle noRadius = new MyProgressCircle(activity);
        noRadius.setMax(100);
        noRadius.setProgress(25);
        assertEquals(0, draw(noRadius, 100, 100).getPixel(75, 25));
    }

    @Test
    public void circleAnimationViewDrawsItsImageAndRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set supplies the centre image exactly as a layout attribute would.
        CircleAnimationView view = new CircleAnimationView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cav_centerImage, "@mipmap/theme_bg").build());
        Bitmap drawn = draw(view, 80, 80);
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.theme_bg);
        // The view's centre pixel must equal pixel (24, 24) of the decoded icon, pinning where the
        // image is drawn.
        assertEquals(icon.getPixel(24, 24), drawn.getPixel(40, 40));
        // A point near the top edge must be non-transparent, so something is drawn around the
        // centre image as well.
        assertNotEquals(0, drawn.getPixel(40, 6) >>> 24);

        view.startAnimations();
        assertSame(view.rotateAnim, view.arcImage.getAnimation());
        assertSame(view.scaleAnim, view.ringImage.getAnimation());
        // Android animations start on the first draw after they are attached, so a frame is
        // rendered before hasStarted is checked.
        draw(view, 80, 80);
        assertTrue(view.rotateAnim.hasStarted() && view.scaleAnim.hasStarted());
        view.stopAnimations();
        assertTrue(view.rotateAnim.hasEnded() && view.scaleAnim.hasEnded());
    }
}
