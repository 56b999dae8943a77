/*
 * Shows an action sheet with a title and one row per entry in the "selections" array. Success is
 * reported once the sheet is on screen. A tapped row is later reported as 301 with its index, and
 * closing the sheet as 303, both on the same request.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.DialogInterface;
import android.view.WindowManager;

import com.renlaria.jupiter.hybridbase.widget.dialog.ActionSheetDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionDialogHandler extends JsHandlerBase {

    String title;
    String cancelText;
    /**
     * Read with optJSONArray, which returns null when the key is missing or is not an array.
     */
    JSONArray selections;

    @Override
    public void execute() {
        readParams();
        showDialog();
    }

    private void readParams() {
        this.title = getRequest().params.optString("title");
        this.cancelText = getRequest().params.optString("cancel");
        this.selections = getRequest().params.optJSONArray("selections");
    }

    private void showDialog() {
        ArrayList<String> sheetItems = new ArrayList<>();
        // Each entry is converted with optString, so a number such as 5 shows as "5".
        for (int i = 0; i < selections.length(); i++) {
            sheetItems.add(selections.optString(i));
        }
        // The cancel text read into cancelText is not passed to the sheet.
        ActionSheetDialog actionSheet = new ActionSheetDialog(getHybridView().getContext(), title, sheetItems);
        actionSheet.setListener(new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int itemIndex) {
                JSONObject cbJson = new JSONObject();
                try {
                    // The payload is {"index": n}, where n is the row position in the order of the
                    // selections array, counting from zero.
                    cbJson.put("index", itemIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reportHandle(301, null, true, cbJson);
            }
        });
        // Dismiss may follow an item click, so the page can see 301 and then 303.
        actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reportHandle(303, null, true, null);
            }
        });
        // BadTokenException from show means the window can no longer host the sheet; it becomes an
        // error report.
        try {
            actionSheet.show();
            reportSuccess(null, false, null);
        } catch (WindowManager.BadTokenException e) {
            reportError(null);
        }
    }
}
