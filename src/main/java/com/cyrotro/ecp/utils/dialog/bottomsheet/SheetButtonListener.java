package com.cyrotro.ecp.utils.dialog.bottomsheet;

/**
 * Run when its SheetButton is tapped; the sheet closes afterwards.
 */
public interface SheetButtonListener {
    void onClick(SheetButton button);
}
