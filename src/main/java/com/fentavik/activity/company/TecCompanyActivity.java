package com.fentavik.activity.company;

import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.fragment.TecCompanyIntroFragment;
import com.fentavik.fragment.TecCompanyProFragment;
import com.fentavik.protocol.data.mode.TecCompany;

/**
 * 企业详情: the company in the extra "com.fentavik.object" (a TecCompany) with its intro over its
 * products; the extra "companyId" selects the products.
 */
public class TecCompanyActivity extends SideTransitionBaseActivity {

    private TecCompanyIntroFragment introFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("企业详情", R.layout.tec_company_activity_layout, false, 0);
        introFragment = new TecCompanyIntroFragment();
        TecCompanyProFragment proFragment = new TecCompanyProFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("companyId", getIntent().getIntExtra("companyId", 0));
        proFragment.setArguments(arguments);
        replaceFragment(R.id.fl_company_intro, introFragment);
        replaceFragment(R.id.fl_company_pro, proFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The intro's views exist once the fragments have started with the screen.
        introFragment.setCompany((TecCompany) getIntent().getSerializableExtra("com.fentavik.object"));
    }
}
