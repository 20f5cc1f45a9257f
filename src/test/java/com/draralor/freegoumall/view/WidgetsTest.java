/*
 * Drives three kinds of widget, moving the main looper's clock with idle instead of waiting. The
 * sex wheel is dragged and its pick comes back as the activity result. The sign-up resend button
 * counts down and comes back enabled. A single-choice TagFlowLayout moves and clears its selection
 * on taps. Two CustomDigitalClock instances count down by minutes and by seconds and report their
 * end. The drag and tap helpers build touch from raw MotionEvents.
 */
package com.draralor.freegoumall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draralor.freegoumall.Host;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SexSelectActivity;
import com.draralor.freegoumall.SignUpSetPasswordActivity;
import com.draralor.freegoumall.bean.TopicLabelList;
import com.draralor.freegoumall.view.flowlayout.TagFlowLayout;
import com.draralor.freegoumall.view.flowlayout.TopicSearchAdapter;
import com.draralor.freegoumall.view.widget.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The wheel, the tag layout and the countdowns the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Runs every main-looper task due within ms of virtual time, so timers and animations advance
     * without real sleeps.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drags from the view's centre by dy in ten moves 50 ms apart and lifts after 1000 ms.
     */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The two idle seconds let the wheel settle on an item before it is read.
        idle(2000);
    }

    @Test
    public void sexWheelStartsAtTheGivenSexAndReturnsThePickedOne() throws Exception {
        SexSelectActivity screen = Robolectric.buildActivity(SexSelectActivity.class,
                new Intent().putExtra("sex", 2)).setup().get();
        LoopView wheel = (LoopView) screen.findViewById(R.id.aty_sex_select_view);
        // Sex 2 starts the wheel at item 1; a downward drag of its full height moves it to item 0,
        // and confirm returns sex 1.
        assertEquals(1, wheel.getSelectedItem());

        drag(wheel, wheel.getHeight());
        assertEquals(0, wheel.getSelectedItem());
        Host.tap(screen.findViewById(R.id.aty_sex_select_confirm));
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("sex", 0));
    }

    @Test
    public void smsResendButtonCountsDownThenReArms() {
        SignUpSetPasswordActivity screen = Robolectric.buildActivity(SignUpSetPasswordActivity.class,
                new Intent().putExtra("from", "singup").putExtra("phonenumber", "13900000000")).setup().get();
        TimerButton resend = (TimerButton) screen.findViewById(R.id.tbt_signup_set_pw_count_time);
        // The countdown starts as the screen opens, so the button is disabled at once.
        assertFalse(resend.isEnabled());
        idle(10000);
        // Strips everything but digits from the label; after 10 s the 88 to 90 range allows for
        // tick timing.
        int left = Integer.parseInt(resend.getText().toString().replaceAll("\\D", ""));
        assertTrue(left >= 88 && left <= 90);
        assertFalse(resend.isEnabled());
        // 105 s in all is well past the count, so the button is enabled again.
        idle(95000);
        assertTrue(resend.isEnabled());
    }

    @Test
    public void singleChoiceTagLayoutMovesTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // max_select 1 makes the layout single choice.
        TagFlowLayout tags = new TagFlowLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max_select, "1").build());
        ArrayList<TopicLabelList.TopicLabel> labels = new ArrayList<TopicLabelList.TopicLabel>();
        for (String name : new String[]{"洁面", "面膜"}) {
            TopicLabelList.TopicLabel label = new TopicLabelList.TopicLabel();
            label.name = name;
            labels.add(label);
        }
        tags.setAdapter(new TopicSearchAdapter(activity, labels));
        tags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onOutSideClick(com.draralor.freegoumall.view.flowlayout.FlowLayout parent) {
            }

            @Override
            public boolean onTagClick(View view, int position, com.draralor.freegoumall.view.flowlayout.FlowLayout parent) {
                return true;
            }
        });
        activity.setContentView(tags);
        // Lets layout run so the tags have positions to tap.
        idle(100);

        tap(tags, tags.getChildAt(0));
        tap(tags, tags.getChildAt(1));
        // Tapping a second tag moves the selection to it, and tapping the selected tag clears it.
        assertFalse(tags.getChildAt(0).isSelected());
        assertTrue(tags.getChildAt(1).isSelected());
        tap(tags, tags.getChildAt(1));
        assertFalse(tags.getChildAt(1).isSelected());
    }

    private static void tap(View parent, View child) {
        long t = SystemClock.uptimeMillis();
        // Child left and top are in the parent's coordinates, so the events go to the parent,
        // which routes them to the child.
        float x = child.getLeft() + 2, y = child.getTop() + 2;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    @Test
    public void flashSaleClocksEndOnTheirUnit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One timeEnd counter per clock: index 0 minutes, index 1 seconds.
        final int[] ends = new int[2];
        CustomDigitalClock minutes = new CustomDigitalClock(activity, null);
        CustomDigitalClock seconds = new CustomDigitalClock(activity, null);
        android.widget.LinearLayout clocks = new android.widget.LinearLayout(activity);
        clocks.addView(minutes);
        clocks.addView(seconds);
        activity.setContentView(clocks);
        minutes.setClockListener(listener(ends, 0));
        seconds.setClockListener(listener(ends, 1));

        // 125 s reads 02 on the minutes clock (two whole minutes), and 1.5 s reads 02 on the
        // seconds clock.
        minutes.setEndTime(System.currentTimeMillis() + 125000, 0);
        seconds.setEndTime(System.currentTimeMillis() + 1500, 1);
        idle(10);
        assertEquals("02", minutes.getText().toString());
        assertEquals("02", seconds.getText().toString());
        assertEquals(0, ends[0] + ends[1]);
        // Host.waitFor lets the seconds clock run out, and it then reads 00.
        assertTrue(Host.waitFor(() -> ends[1] == 1));
        assertEquals("00", seconds.getText().toString());

        // The minutes clock is over once less than a minute is left.
        minutes.setEndTime(System.currentTimeMillis() + 59000, 0);
        idle(10);
        assertEquals(1, ends[0]);
    }

    /**
     * Counts each timeEnd into ends[i] and ignores the five-minute notice.
     */
    private static CustomDigitalClock.ClockListener listener(final int[] ends, final int i) {
        return new CustomDigitalClock.ClockListener() {
            @Override
            public void remainFiveMinutes() {
            }

            @Override
            public void timeEnd() {
                ends[i]++;
            }
        };
    }
}
