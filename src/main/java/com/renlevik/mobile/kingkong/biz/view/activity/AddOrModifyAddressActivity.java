/*
 * Edits or creates a delivery address kept on the data source: the form is filled from that
 * address object and written back to it. createPresenter builds the data source with a source code
 * parsed from the launching intent. initPage binds the views, sets up the gender and address-tag
 * chips and fills the form; when ensureAddress returns true the page acts as "add", the tag is
 * reset and saving stays disabled until name, phone and address are all non-empty. Picking a place
 * in the search page fills the address. Deleting and saving both go through the data source and
 * finish with a parcelable result.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.dialog.DialogUtils;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.datasource.AddOrModifyAddressDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.AddAndModifyAddressResponseModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.tagflowlayout.TagAdapter;
import com.renlevik.mobile.kingkong.biz.view.widget.tagflowlayout.TagFlowLayout;

/**新增或修改地址页面
 */
public class AddOrModifyAddressActivity extends JupiterBaseActivity implements
        TextWatcher, View.OnClickListener {

    protected TagFlowLayout genderFlowLayout = null;
    protected TagFlowLayout addressFlowLayout = null;
    protected TextView addressText = null;
    protected EditText addressDetailEdit = null;
    protected EditText nameEdit = null;
    protected EditText phoneEdit = null;
    protected LinearLayout addressLayout = null;
    protected Button saveButton = null;

    /**
     * Gender codes by chip position, so index 0 is 10 and index 1 is 20, matching fillForm's sex
     * == 10 ? 0 : 1.
     */
    protected String[] genderValues = new String[]{"10","20"};
    /**
     * Address tag codes by chip position; 40 is the value used when no tag is selected.
     */
    protected String[] addressTagValues = new String[]{"10", "20", "30"};

    protected LayoutInflater inflater = null;

    protected TakeawayAddressModel takeawayAddress = null;

    /**
     * Replaced in createDataSource by parseSource; the value 10 forces the add-address title and
     * success toast even for an existing address.
     */
    private int source = 20;

    @Override
    protected DataSource createPresenter() {
        // Building the presenter also stores source, which initTitleBar and the save callback read
        // later.
        return createDataSource();
    }

    @Override
    protected void initPage() {
        super.initPage();
        // The tag adapters call convertGenderToString and convertAddressToString on this reference
        // to label the chips.
        takeawayAddress = ((AddOrModifyAddressDataSource) presenter).address;
        fillForm();
    }

    //将收货地址信息填充
    private void fillForm() {

        this.bindViews();
        this.setupTagFlowLayouts();

        // When ensureAddress is false the existing address is shown; sex 0 leaves no gender chip
        // selected, and a tag code other than 10, 20 or 30 leaves every address chip unselected.
        if (!((AddOrModifyAddressDataSource) presenter).ensureAddress())
        {
            addressText.setText(takeawayAddress.receiveAddress);
            addressDetailEdit.setText(takeawayAddress.receiveContext);
            nameEdit.setText(takeawayAddress.receiveName);
            phoneEdit.setText(takeawayAddress.receivePhone);
            if(takeawayAddress.sex != 0)
            {
                genderFlowLayout.getAdapter().setSelected(takeawayAddress.sex == 10 ? 0 : 1);
            }
            if(takeawayAddress.receiveTagCode == 10)
            {
                addressFlowLayout.getAdapter().setSelected(0);
            }
            else if(takeawayAddress.receiveTagCode == 20)
            {
                addressFlowLayout.getAdapter().setSelected(1);
            }
            else if(takeawayAddress.receiveTagCode == 30)
            {
                addressFlowLayout.getAdapter().setSelected(2);
            }
        }
        else
        {
            //不确定数据源的默认数据
            ((AddOrModifyAddressDataSource) presenter).address.receiveTagCode = 40;
            //保存按钮失效
            saveButton.setEnabled(false);
        }
    }

    @Override
    public String getPageName() {
        return "editadress";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GAHelper.trackEvent("editadress_back", ElementEventType.CLICK);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        inflater = LayoutInflater.from(this);
        // A new address, or source 10, gets the add title; otherwise the right side of the title
        // bar is replaced by a delete button.
        if (((AddOrModifyAddressDataSource) presenter).ensureAddress() || source == 10) {
            this.getTitleBar().setTitle("新增地址");
        } else {
            this.getTitleBar().setTitle("修改地址");
            // Clears the right container first so the delete button is the only view there.
            this.getTitleBar().getRightContainer().removeAllViews();
            View delete = inflater.inflate(R.layout.view_address_delete, getTitleBar().getRightContainer(), false);
            this.getTitleBar().getRightContainer().addView(delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAHelper.trackEvent("editadress_delete", ElementEventType.CLICK);
                    // The listener handed to the confirmation dialog is what calls deleteAddress.
                    DialogUtils.createCustomDialog(AddOrModifyAddressActivity.this, "确认要删除吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAddress();
                        }
                    }, "删除", "取消").show();
                }
            });
        }
    }

    /**
     * Returns the int extra "source" of a VIEW intent (callers put it there), or the "source" query
     * parameter when the link carries one. Other actions, a missing value or a non-numeric
     * parameter give 20, for example "?source=abc" gives 20.
     */
    private int parseSource() {
        Intent intent = this.getIntent();
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return 20;
        }
        // A "source" query parameter overrides the int extra: an extra of 3 with ?source=10 gives
        // 10. When parsing fails, result keeps the extra's value.
        int result = intent.getIntExtra("source", 20);
        Uri uri = intent.getData();
        if (uri != null && uri.getQueryParameter("source") != null) {
            try {
                result = Integer.parseInt(uri.getQueryParameter("source"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void deleteAddress() {
        // Shows a progress dialog that both the success and the failure callback dismiss.
        showBananaDialog();
        ((AddOrModifyAddressDataSource) presenter).deleteAddress(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                super.loadDataFinished(data);
                dismissDialogs();
                ToastUtil.showToast("删除地址成功");
                // Returns the deleted address under DELETE_ADDRESS with result code 1; saving uses
                // ADD_ADDRESS, so the two keys tell the outcomes apart.
                setResultWithParcelable(1, "DELETE_ADDRESS",
                        ((AddOrModifyAddressDataSource) presenter).address);
                AddOrModifyAddressActivity.this.finish();
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                super.loadDataFailed(error);
                dismissDialogs();
                // After a failure the page stays open with its form intact, so the user can try
                // again.
                ToastUtil.showToast(error.content);
            }
        });
    }

    //绑定控件
    private void bindViews()
    {
        genderFlowLayout = (TagFlowLayout)findViewById(R.id.flowlayout_gender);
        addressFlowLayout = (TagFlowLayout)findViewById(R.id.flowlayout_address);
        addressText = (TextView)findViewById(R.id.text_address);
        addressDetailEdit = (EditText)findViewById(R.id.address_content_et);
        nameEdit = (EditText)findViewById(R.id.name_et);
        phoneEdit = (EditText)findViewById(R.id.phone_et);
        addressLayout = (LinearLayout)findViewById(R.id.layout_address);
        saveButton = (Button)findViewById(R.id.btn_save_address);
        // This activity is the one listener for both the save button and the address row; onClick
        // tells them apart by view id.
        saveButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        // Only name and phone are watched; the address text is set in code, so onActivityResult
        // calls afterTextChanged itself.
        phoneEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
    }

    //tag flowlayout 设置
    private void setupTagFlowLayouts()
    {
        genderFlowLayout.setAdapter(new TagAdapter(genderValues) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                return createTagView(parent, position, (String)o);
            }

            public View createTagView(FlowLayout parent, int position, String s)
            {
                TextView textView = (TextView)inflater.inflate(R.layout.tag_view, genderFlowLayout, false);
                // The chip's code string is parsed and turned into a label by the address model,
                // e.g. "20" gives the label for code 20.
                textView.setText(takeawayAddress.convertGenderToString(Integer.parseInt(s)));
                return textView;
            }
        });
        genderFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Tapping the gender already chosen clears it to 0; tapping the other chip stores
                // that chip's code.
                if(Integer.parseInt(genderValues[position]) == ((AddOrModifyAddressDataSource) presenter).address.sex)
                {
                    //选中的则要设置选中与否的设置
                    ((AddOrModifyAddressDataSource) presenter).address.sex = 0;
                }
                else
                {
                    ((AddOrModifyAddressDataSource) presenter).address.sex = Integer.parseInt(genderValues[position]);
                }
                return false;
            }
        });

        addressFlowLayout.setAdapter(new TagAdapter(addressTagValues) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {

                return createTagView(parent, position, (String)o);
            }

            public View createTagView(FlowLayout parent, int position, String s)
            {
                TextView textView = (TextView)inflater.inflate(R.layout.tag_view, addressFlowLayout, false);
                textView.setText(takeawayAddress.convertAddressToString(Integer.parseInt(s)));
                return textView;
            }
        });

        addressFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The same toggle for address tags with 40 as the cleared value, e.g. tapping chip
                // 1 while receiveTagCode is 20 sets it to 40.
                if(Integer.parseInt(addressTagValues[position]) == ((AddOrModifyAddressDataSource) presenter).address.receiveTagCode)
                {
                    ((AddOrModifyAddressDataSource) presenter).address.receiveTagCode = 40;
                }
                else
                {
                    ((AddOrModifyAddressDataSource) presenter).address.receiveTagCode = Integer.parseInt(addressTagValues[position]);
                }
                return false;
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_modify_address;
    }

    protected AddOrModifyAddressDataSource createDataSource() {
        // The parsed source is stored on the activity and also passed to the data source's
        // constructor.
        source = this.parseSource();
        return new AddOrModifyAddressDataSource(source);
    }

    @Override
    public void onClick(View v)
    {
        // The address row opens the address search; its pick comes back as request code 3.
        switch(v.getId())
        {
            case R.id.btn_save_address:
                GAHelper.trackEvent("editadres_save", ElementEventType.CLICK);
                saveAddress();
                break;
            case R.id.layout_address:
                // The search page gets its own source extra 3 and request code 3, which
                // onActivityResult matches when a place comes back.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xbl://searchaddress"));
                intent.putExtra("source", 3);
                startActivityForResult(intent, 3);
                break;
        }
    }

    private void saveAddress() {
        showBananaDialog();
        // The text fields are copied into the address before the request; gender and tag were
        // already written on chip taps.
        collectFormData();
        ((AddOrModifyAddressDataSource) presenter).saveAddress(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onSaveFinished((AddAndModifyAddressResponseModel) data);
            }

            public void onSaveFinished(AddAndModifyAddressResponseModel data) {
                super.loadDataFinished(data);
                dismissDialogs();
                // source 10 always reports an add, whatever the data source's created flag says.
                if (((AddOrModifyAddressDataSource) presenter).created || source == 10) {
                    ToastUtil.showToast("新增地址成功");
                } else {
                    ToastUtil.showToast("修改地址成功");
                }
                // The saved address is returned under ADD_ADDRESS with result code 1 for both add
                // and modify.
                setResultWithParcelable(1, "ADD_ADDRESS",
                        ((AddOrModifyAddressDataSource) presenter).address);
                AddOrModifyAddressActivity.this.finish();
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                super.loadDataFailed(error);
                dismissDialogs();
                ToastUtil.showToast(error.content);
            }

            @Override
            public void loadDataStart() {
                super.loadDataStart();
            }
        });
    }

    private void collectFormData() {
        ((AddOrModifyAddressDataSource) presenter).address.receiveAddress = addressText.getText().toString();
        ((AddOrModifyAddressDataSource) presenter).address.receiveContext = addressDetailEdit.getText().toString();
        ((AddOrModifyAddressDataSource) presenter).address.receiveName = nameEdit.getText().toString();
        ((AddOrModifyAddressDataSource) presenter).address.receivePhone = phoneEdit.getText().toString();
    }

    //接收数据返回,只处理搜索带来的返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without an Intent changes nothing; only the request code and the presence of
        // data are checked.
        if(data == null) return;
        switch(requestCode)
        {
            case 3:
            {
                // Copies the picked place's text, store id and coordinates into the address, then
                // mirrors the two texts in the form.
                BaseFuzzyAddressModel fuzzyAddress = data.getParcelableExtra("FUZZYADDRESS");
                ((AddOrModifyAddressDataSource) presenter).address.receiveContext = fuzzyAddress.receiveContext;
                ((AddOrModifyAddressDataSource) presenter).address.receiveAddress = fuzzyAddress.receiveAddress;
                ((AddOrModifyAddressDataSource) presenter).address.storeId = fuzzyAddress.storeId;
                ((AddOrModifyAddressDataSource) presenter).address.receiveLat = fuzzyAddress.receiveLat;
                ((AddOrModifyAddressDataSource) presenter).address.receiveLng = fuzzyAddress.receiveLng;
                this.addressText.setText(fuzzyAddress.receiveAddress);
                this.addressDetailEdit.setText(fuzzyAddress.receiveContext);
                // Re-checks the save button because addressText has no watcher; afterTextChanged
                // does not use its argument, so null is passed.
                afterTextChanged(null);
                break;
            }
            default:
                 break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called for edits to the name and phone fields and after an address is picked. All three
        // fields must be non-empty.
        if (!TextUtils.isEmpty(nameEdit.getText().toString())
                && !TextUtils.isEmpty(phoneEdit.getText().toString())
                && !TextUtils.isEmpty(addressText.getText().toString())) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }
}
