/*
 * Shows an edit box prefilled with the stored nickname and a save button that hands the typed text
 * back to the caller and closes the page. Nothing is saved here. Leaving without pressing save
 * sets no result, so the caller gets RESULT_CANCELED.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserVo;

/**
 * Nickname page, opened by PersonalInformationActivity for REQUEST_NICKNAME. Save returns the typed
 * name under the key "3" (REQUEST_NICKNAME as a string); the caller saves it.
 */
public class SetNicknameActivity extends JupiterBaseActivity {

    protected EditText nicknameEdit = null;

    @Override
    protected void initPage() {
        super.initPage();
        getTitleBar().setTitle(getResources().getString(R.string.set_nickname));
        nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
        // The prefill comes from the cached account. With no UserVo, the box starts empty.
        UserVo userVo = AccountService.instance().getAccountInfo().getUserVo();
        if (userVo != null) {
            nicknameEdit.setText(userVo.nickName);
        }
        findViewById(R.id.btn_save_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The text goes back untrimmed and unchecked, so an empty box returns an empty
                // string.
                data.putExtra(PersonalInformationActivity.REQUEST_NICKNAME + "", nicknameEdit.getText().toString());
                setResult(RESULT_OK, data);
                // setResult comes before finish so the result is delivered when the page closes.
                finish();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_set_nickname;
    }

    @Override
    public String getPageName() {
        return "setnicknameactivity";
    }
}
