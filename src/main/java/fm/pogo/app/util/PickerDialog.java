package fm.pogo.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fm.pogo.app.R;
import fm.pogo.app.bean.common.AudioBean;

import java.util.List;

/**
 * The player's pickers: a list with the current choice checked; picking a row closes it and
 * hands on the row's index.
 */
public final class PickerDialog {
    private PickerDialog() {
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }

    /** Rows by mode: 0 end of track, 1 10 min, 2 20 min, 3 30 min, 4 cancel; -1 checks none. */
    public static void showSleepTimer(Context context, int currentMode, OnItemSelectListener listener) {
        // The string array must list its five rows in the order of the modes above.
        show(context, R.string.sleep_timer, context.getResources().getStringArray(R.array.sleep_timer_modes), currentMode, listener);
    }

    /** The album's tracks by name; -1 checks none. */
    public static void showPlaylist(Context context, List<AudioBean> audios, int currentIndex, OnItemSelectListener listener) {
        // Row i is track i, so the index handed back is the track's position in audios.
        String[] names = new String[audios.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = audios.get(i).getName();
        }
        show(context, R.string.playlist, names, currentIndex, listener);
    }

    /**
     * A checked value outside the rows, such as -1, leaves every row unchecked.
     */
    private static void show(Context context, int title, String[] items, int checked, final OnItemSelectListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first, so the dialog is gone even if the listener opens
                        // another one or throws.
                        dialog.dismiss();
                        listener.onItemSelected(which);
                    }
                })
                .show();
    }
}
