package com.belmerix.equalizerboost.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * One shared instance holding the GUI frame: the screen's width and height in pixels.
 */
public class Singleton {
    private static Singleton m_Instance;

    /**
     * Both stay 0 until InitGUIFrame runs, and RoundKnobButton then keeps its given size.
     */
    int m_nFrameW, m_nFrameH;

    public static synchronized Singleton getInstance() {
        if (m_Instance == null)
            m_Instance = new Singleton();
        return m_Instance;
    }

    public void InitGUIFrame(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        m_nFrameW = dm.widthPixels;
        m_nFrameH = dm.heightPixels;
    }
}
