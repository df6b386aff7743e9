/*
 * Drives an eight-step identification form. onCreate reads the id, applyTimeId and editable flag
 * from the intent, and initData fetches the saved record; on success all eight step fragments are
 * created and step 1 is shown in R.id.ll_container. Each fragment reports through
 * TecCommissionerIdentificationCallback: a finished step stores the returned info, advances
 * stepIndex and shows the next fragment, while back navigation lowers stepIndex one page at a
 * time. stepIndex, identificationInfo and identityId are shared by these paths, and the title and
 * back logic both read stepIndex. Picker results arriving in onActivityResult are routed to the
 * step 4 and step 5 fragments by request code.
 */
package com.fentavik.activity.commissioner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.fragment.TecCommissionerIdentificationStep1Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep2Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep3Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep4Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep5Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep6Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep7Fragment;
import com.fentavik.fragment.TecCommissionerIdentificationStep8Fragment;
import com.fentavik.protocol.data.GetTecCommissionerIdentificationInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class TecCommissionerIdentificationActivity extends SideTransitionBaseActivity implements TecCommissionerIdentificationCallback {

    /**
     * Both ids come from the intent and are sent to the server and to every fragment's arguments;
     * identityId is overwritten with the id of the info returned by each completed step.
     */
    private int identityId = 0;
    private int applyTimeId = 0;
    /**
     * Stays true only when the intent has no extras; with extras but no such key,
     * Bundle.getBoolean gives false.
     */
    private boolean editable = true;

    private TecCommissionerIdentificationStep1Fragment step1Fragment;
    private TecCommissionerIdentificationStep2Fragment step2Fragment;
    private TecCommissionerIdentificationStep3Fragment step3Fragment;
    private TecCommissionerIdentificationStep4Fragment step4Fragment;
    private TecCommissionerIdentificationStep5Fragment step5Fragment;
    private TecCommissionerIdentificationStep6Fragment step6Fragment;
    private TecCommissionerIdentificationStep7Fragment step7Fragment;
    private TecCommissionerIdentificationStep8Fragment step8Fragment;

    private TecCommissionerIdentificationInfo identificationInfo;
    /**
     * 1-based number of the visible step, from 1 to 8. It must be changed before showStep runs,
     * because showStep builds the title from it.
     */
    private int stepIndex = 1;

    /**
     * Called only after step 1 completes, with the id taken from the returned info.
     */
    private void broadcastRefresh(int id, int applyTimeId) {
        Intent intent = new Intent();
        intent.setAction("action.refresh.identification.list");
        intent.putExtra("id", id);
        intent.putExtra("applyTimeId", applyTimeId);
        sendBroadcast(intent);
    }

    /**
     * 显示指定步骤的 Fragment 并更新标题
     */
    private void showStep(Fragment fragment) {
        // A fresh Bundle is built on every call, so the fragment gets the current info, editable
        // flag and ids rather than older values.
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.fentavik.object", identificationInfo);
        bundle.putBoolean("com.fentavik.boolean", editable);
        bundle.putInt("id", identityId);
        bundle.putInt("applyTimeId", applyTimeId);
        fragment.setArguments(bundle);
        replaceFragment(R.id.ll_container, fragment);
        // For example, after step 3 completes stepIndex is 4 and the title reads "个人科特派认定(4/8)".
        setTitleText("个人科特派认定(" + stepIndex + "/8)");
    }

    private void initData() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The server keys are "ID" and "applytimeid"; with no intent extras both are sent as "0".
        param.put("ID", identityId + "");
        param.put("applytimeid", applyTimeId + "");
        final RequestTask request = new RequestTask();
        request.setParams(param);
        request.setResponseClass(GetTecCommissionerIdentificationInfoResponse.class);
        request.setUrl(ApiConfig.getInstance().identificationInfoUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int statusCode, KyException ex, Bundle rspBundle) {
                dismissLoading();
                // Status 1 is the only success case. A null response or null data leaves the
                // fragments uncreated and nothing is shown, which is why the result and back
                // handlers check the step fields for null.
                if (statusCode == 1) {
                    GetTecCommissionerIdentificationInfoResponse response = (GetTecCommissionerIdentificationInfoResponse) request.getResponse();
                    if (response != null) {
                        TecCommissionerIdentificationInfo identificationInfo = response.data;
                        if (identificationInfo != null) {
                            TecCommissionerIdentificationActivity.this.identificationInfo = identificationInfo;
                            createStepFragments();
                        }
                    }
                } else {
                    handleTaskError(statusCode, ex);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    private void hideKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not the hidden state and a
        // focused view with a window token exists.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * All eight fragments are built together once data arrives, so each later step already exists
     * when it is needed.
     */
    private void createStepFragments() {
        step1Fragment = new TecCommissionerIdentificationStep1Fragment();
        step2Fragment = new TecCommissionerIdentificationStep2Fragment();
        step3Fragment = new TecCommissionerIdentificationStep3Fragment();
        step4Fragment = new TecCommissionerIdentificationStep4Fragment();
        step5Fragment = new TecCommissionerIdentificationStep5Fragment();
        step6Fragment = new TecCommissionerIdentificationStep6Fragment();
        step7Fragment = new TecCommissionerIdentificationStep7Fragment();
        step8Fragment = new TecCommissionerIdentificationStep8Fragment();
        showStep(step1Fragment);
    }

    @Override
    public void onTecCommissionerIdentificationResult(int step, TecCommissionerIdentificationInfo info) {
        // Each case n from 1 to 7 stores step n's info, copies its id into identityId, raises
        // stepIndex to n+1 and shows fragment n+1. For example, step 2 finishing moves stepIndex
        // from 2 to 3. If the next fragment is null, the event is ignored.
        Fragment nextFragment = null;
        switch (step) {
            case 1:
                if (step2Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step2Fragment;
                    showStep(nextFragment);
                    // Only step 1 sends the list-refresh broadcast.
                    broadcastRefresh(identificationInfo.id, applyTimeId);
                }
                break;
            case 2:
                if (step3Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step3Fragment;
                    showStep(nextFragment);
                }
                break;
            case 3:
                if (step4Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step4Fragment;
                    showStep(nextFragment);
                }
                break;
            case 4:
                if (step5Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step5Fragment;
                    showStep(nextFragment);
                }
                break;
            case 5:
                if (step6Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step6Fragment;
                    showStep(nextFragment);
                }
                break;
            case 6:
                if (step7Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step7Fragment;
                    showStep(nextFragment);
                }
                break;
            case 7:
                if (step8Fragment != null) {
                    identificationInfo = info;
                    identityId = identificationInfo.id;
                    stepIndex++;
                    nextFragment = step8Fragment;
                    showStep(nextFragment);
                }
                break;
            case 8:
                // The last step returns the stored info's id and applyTimeId with RESULT_OK, then
                // closes the screen.
                ToastUtil.showToast(this, "成功提交认定!");
                Intent intent = new Intent();
                intent.putExtra("id", identificationInfo.id);
                intent.putExtra("applyTimeId", applyTimeId);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onTecCommissionerIdentificationBack(TecCommissionerIdentificationInfo info) {
        // The edited info is stored first, so goBack hands it to the previous fragment through
        // setInfo.
        identificationInfo = info;
        goBack();
    }

    @Override
    public void finish() {
        super.finish();
        // 隐藏键盘
        hideKeyboard();
    }

    @Override
    protected void goBack() {
        // From a stepIndex k between 2 and 8, fragment k-1 gets the latest info through setInfo
        // and replaces the current one, and stepIndex drops by one. For example, at 5
        // step4Fragment is shown and the title becomes "(4/8)". At 1, or at any other value, the
        // activity finishes.
        Fragment nextFragment = null;
        if (stepIndex == 8) {
            if (step7Fragment == null) {
                finish();
            } else {
                // setInfo is used here instead of showStep, so the fragment's arguments are not
                // rebuilt on the way back.
                step7Fragment.setInfo(identificationInfo);
                nextFragment = step7Fragment;
                stepIndex--;
            }
        } else if (stepIndex == 7) {
            if (step6Fragment == null) {
                finish();
            } else {
                step6Fragment.setInfo(identificationInfo);
                nextFragment = step6Fragment;
                stepIndex--;
            }
        } else if (stepIndex == 6) {
            if (step5Fragment == null) {
                finish();
            } else {
                step5Fragment.setInfo(identificationInfo);
                nextFragment = step5Fragment;
                stepIndex--;
            }
        } else if (stepIndex == 5) {
            if (step4Fragment == null) {
                finish();
            } else {
                step4Fragment.setInfo(identificationInfo);
                nextFragment = step4Fragment;
                stepIndex--;
            }
        } else if (stepIndex == 4) {
            if (step3Fragment == null) {
                finish();
            } else {
                step3Fragment.setInfo(identificationInfo);
                nextFragment = step3Fragment;
                stepIndex--;
            }
        } else if (stepIndex == 3) {
            if (step2Fragment == null) {
                finish();
            } else {
                step2Fragment.setInfo(identificationInfo);
                nextFragment = step2Fragment;
                stepIndex--;
            }
        } else if (stepIndex == 2) {
            if (step1Fragment == null) {
                finish();
            } else {
                step1Fragment.setInfo(identificationInfo);
                nextFragment = step1Fragment;
                stepIndex--;
            }
        } else {
            finish();
        }
        // nextFragment stays null on the finishing paths, so no replacement is attempted there.
        if (nextFragment != null) {
            replaceFragment(R.id.ll_container, nextFragment);
        }
        // The title is set again even on paths where finish() was called.
        setTitleText("个人科特派认定(" + stepIndex + "/8)");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 feed image slots 1 and 2 of step 4; codes 3, 4 and 5 feed step 5's
        // face photo, qualification and protocol uploads. Only RESULT_OK results are handled.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The selected paths come from "EXTRA_RESULT_SELECTION", and the original-size flag
            // from "EXTRA_RESULT_ORIGINAL", which defaults to false.
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            // Returns without action when loading never succeeded and the fragments were not
            // created.
            if (step4Fragment == null) {
                return;
            }
            step4Fragment.onImagesSelected(1, result, isOriginal);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (step4Fragment == null) {
                return;
            }
            step4Fragment.onImagesSelected(2, result, isOriginal);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (step5Fragment == null) {
                return;
            }
            step5Fragment.uploadFacePhoto(result, isOriginal);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (step5Fragment == null) {
                return;
            }
            step5Fragment.uploadQualifications(result, isOriginal);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (step5Fragment == null) {
                return;
            }
            step5Fragment.uploadProtocol(result, isOriginal);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the defaults stay: both ids are 0 and editable is true.
        if (bundle != null) {
            identityId = bundle.getInt("id");
            applyTimeId = bundle.getInt("applyTimeId");
            editable = bundle.getBoolean("com.fentavik.boolean");
        }
        // The initial "(1/8)" title matches stepIndex's starting value of 1.
        initContentView("个人科特派认定(1/8)", R.layout.tec_commissioner_identification_activity_layout, false, 0);
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to goBack, so it steps back through the form and
        // only closes the screen from step 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键时执行此函数
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
