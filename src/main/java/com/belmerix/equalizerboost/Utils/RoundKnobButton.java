/*
 * Turns a two-image widget, a fixed back under a rotor, into a rotary control. Dragging round the
 * centre turns the rotor to the finger's angle, clamped to its range, and maps that angle to a
 * whole value from 0 to 99, reported only when it changes. A press released within the touch slop
 * is a tap that flips the on/off state and the rotor's image.
 */
package com.belmerix.equalizerboost.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Rotary knob: a finger dragged round it turns the rotor and sets percentageChanging (0 to 99);
 * a tap switches it between on and off.
 */
public class RoundKnobButton extends FrameLayout {
    // The rotor turns from -ANGULO to +ANGULO degrees, measured clockwise from the top.
    private static final float ANGULO = 150;

    /**
     * onTouchEvent makes both calls, and only when a listener has been set.
     */
    public interface RoundKnobButtonListener {
        void onStateChange(boolean newState);

        void onRotate(int percentage);
    }

    /**
     * Starts at 0, so a drag held at the lowest end reports nothing.
     */
    public int percentageChanging;

    private RoundKnobButtonListener m_listener;
    private final ImageView ivRotor;
    private final int rotoron, rotoroff;
    private boolean mState = true;
    private float downX, downY;
    private boolean arrastre;

    public RoundKnobButton(Context context, int back, int rotoron, int rotoroff, int w, int h) {
        super(context);
        this.rotoron = rotoron;
        this.rotoroff = rotoroff;
        // Kept within the GUI frame, when one is known.
        Singleton frame = Singleton.getInstance();
        // Only the width is tested; before InitGUIFrame has run, both sizes stay as passed.
        if (frame.m_nFrameW > 0) {
            w = Math.min(w, frame.m_nFrameW);
            h = Math.min(h, frame.m_nFrameH);
        }
        setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));

        ImageView ivBack = new ImageView(context);
        ivBack.setImageResource(back);
        addView(ivBack, new LayoutParams(w, h));
        ivRotor = new ImageView(context);
        ivRotor.setImageResource(rotoron);
        addView(ivRotor, new LayoutParams(w, h));
    }

    public void SetListener(RoundKnobButtonListener l) {
        m_listener = l;
    }

    /** Turns the rotor to where a drag to p leaves it; the value and the listener are untouched. */
    public void setRotorPercentage(int p) {
        // Example: p = 50 gives 50 * 300 / 99 - 150 = 1.5 degrees.
        ivRotor.setRotation(p * 2 * ANGULO / 99 - ANGULO);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                arrastre = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!arrastre && Math.hypot(event.getX() - downX, event.getY() - downY)
                        <= ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    return true;
                // Stays true until the next press, so the release that ends a drag is not taken as
                // a tap.
                arrastre = true;
                // atan2(dx, -dy) puts 0 at the top and grows clockwise: straight right is 90 and
                // straight down is ±180, which the next line clamps to ±150.
                float angulo = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                angulo = Math.max(-ANGULO, Math.min(ANGULO, angulo));
                ivRotor.setRotation(angulo);
                // Example: -45 degrees gives round(105 * 99 / 300) = round(34.65) = 35.
                int p = Math.round((angulo + ANGULO) * 99 / (2 * ANGULO));
                if (p != percentageChanging) {
                    percentageChanging = p;
                    if (m_listener != null)
                        m_listener.onRotate(p);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!arrastre) {
                    mState = !mState;
                    ivRotor.setImageResource(mState ? rotoron : rotoroff);
                    if (m_listener != null)
                        m_listener.onStateChange(mState);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
