package com.lorrilix.nexgtv.interfaces;

/**
 * Told which row of the picture-in-picture list (PipAdapter) was tapped.
 */
public interface PipSelectedListener {
    /**
     * position is the index of the tapped row in the adapter's list.
     */
    void onPipSelected(int position);
}
