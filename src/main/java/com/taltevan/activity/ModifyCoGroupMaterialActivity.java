/*
 * Edits a text material in a toolbar view set up from intent extras: id, text, editability, type
 * and index. Back is handled by the view itself. Home returns to the owning screen chosen by type,
 * then performs a back press.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyCoGroupMaterialView;

import im.taltevan.R;

public class ModifyCoGroupMaterialActivity extends BaseActivityWithToolBar {
    
    private ModifyCoGroupMaterialView materialView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(ModifyCoGroupMaterialActivity.class);
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        materialView = ModifyCoGroupMaterialView.create(this);
        // The intent must carry extras; absent keys give null, false or 0 from the Bundle getters.
        Bundle bundle = getIntent().getExtras();
        materialView.setMaterialId(bundle.getString("hashKey"));
        materialView.setMaterial(bundle.getString("announcement"));
        materialView.setEditable(bundle.getBoolean("isEditable"));
        materialView.setType(bundle.getInt("type"));
        materialView.setMaterialIndex(bundle.getInt("enterprise"));
        setToolbarContent(materialView);
        materialView.setActivity(this);

    }

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0, false, R.string.save);
	}

    @Override
    protected void registerPmHandlers() {
    }
    
    @Override
    protected boolean handleBackPressed() {
        
        // Back goes to the view's own handling; only when there is no view does it fall back to
        // onHomeSelected.
        if(materialView != null) {
            materialView.handleBack();
        } else {
            onHomeSelected();
        }
        return true;
    }
    
    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        // Type 0 opens group info and type 3 opens channel detail, both for the material id; other
        // types only go back.
        switch (materialView.getType()) {
        case 0:
            ActivitySwitcher.openNorGroupInfo(this, materialView.getMaterialId());
            break;
        case 3:
            ActivitySwitcher.openChannelDetail(this, materialView.getMaterialId());
            break;
        default:
            break;
        }
        onBackPressed();
    }
    
    @Override
    protected void onBaseStop() {
    }

}
