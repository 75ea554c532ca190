/*
 * Base screen that sets up every subclass in onCreate, in this order: view model, global toast
 * style, initViews, toolbar, view-model observers, then initData. The toolbar is inflated into the
 * content root above the page, and the page is pushed down by the toolbar's height once it is
 * measured. The system font scale is pinned to 1.0. The view model's loading flag drives a dialog,
 * and its error codes become toasts.
 */
package com.zalraren.fusion.mall_repair.base;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.zalraren.fusion.mall_repair.R;

import kt.util.baseline.BaseViewModel;

public abstract class BaseActivity extends AppCompatActivity {
    protected ViewModelProvider.Factory viewModelFactory;
    protected BaseViewModel viewModel;

    /**
     * Created on first show and set back to null on dismiss, so each loading cycle builds a new
     * dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Its setters do nothing until setupToolbar gives it the toolbar view; call them from
     * onToolbarReady or later.
     */
    protected TitleBarHelper titleBar = new TitleBarHelper();


    /**
     * 懒加载默认的AndroidViewModelFactory
     */
    private ViewModelProvider.Factory getViewModelFactory() {
        // getApplication is null before the activity is attached, so a factory cannot be built
        // that early.
        Application application = getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to "
                    + "Application. You can't request ViewModel before onCreate call.");
        }
        if (viewModelFactory == null) {
            viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        }
        return viewModelFactory;
    }

    /**
     * 不用重写
     * 使用默认ViewModelFactory构建的ViewModelProvider
     */
    protected ViewModelProvider viewModelProvider;

    /**
     * Lazily builds a provider scoped to this activity, using the shared AndroidViewModelFactory.
     */
    protected ViewModelProvider getViewModelProvider2() {
        if (viewModelProvider == null) {
            viewModelProvider = new ViewModelProvider(this, getViewModelFactory());
        }
        return viewModelProvider;
    }

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * The default of null makes observeViewModel register nothing; a subclass overrides this to
     * enable loading and error handling.
     */
    protected BaseViewModel createViewModel(){ return null;}

    /**
     * Return false to skip the toolbar; only the immersion bar is then set up.
     */
    protected boolean needsToolbar() {
        return true;
    }

    /**
     * Hook that runs once titleBar is bound to the toolbar, the place to set the title or the
     * left-menu listener.
     */
    protected void onToolbarReady() {
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Forces fontScale to 1.0 whenever it differs, so the user's system text-size setting does
        // not resize this app's text.
        if (res != null && res.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = res.getConfiguration();
            configuration.fontScale = 1.0f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before initViews so subclasses can use viewModel while building their views.
        viewModel = createViewModel();
        // ToastUtils' default maker is global, so this style applies to toasts everywhere in the
        // app.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.getDefaultMaker().setBgColor(getResources().getColor(R.color.color_black));//背景顏色
        ToastUtils.getDefaultMaker().setTextColor(getResources().getColor(R.color.white));//文字顏色

        // initViews must call setContentView; setupToolbar relies on the page already being a
        // child of the content root.
        initViews();

        setupToolbar();
        //添加监听
        observeViewModel();
        initData();
    }

    protected void setupToolbar() {
        //免toolbar
        if (!needsToolbar()) {
            //避免有些页面不需要toolbar
            ImmersionBar.with(this).init();
            return;
        }

        ViewGroup root = getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated without attaching so it can be inserted at a chosen index.
        View toolbar = LayoutInflater.from(this).inflate(R.layout.toolbar_layout, root, false);
        ImageView backMenu = toolbar.findViewById(R.id.back_menu);
        backMenu.setOnClickListener(this::onBackClicked);
        // Index 0 puts the toolbar before the page, which then sits at index 1.
        root.addView(toolbar, 0);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

        // 页面内容下移toolbar的高度
        if (root.getChildCount() > 1) {
            // The page's root view must be a ViewGroup, otherwise this cast throws.
            ViewGroup childView = (ViewGroup) root.getChildAt(1);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Posted so the toolbar has been laid out; its height is 0 before the first layout
            // pass.
            childView.post(() -> {
                p.topMargin = toolbar.getHeight();
                childView.setLayoutParams(p);
            });
        }
        titleBar.setRootView(toolbar);
        onToolbarReady();

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }


    /**
     * 添加ViewModel监听：加载框和错误提示，
     * 需要更复杂操作的子类，可以重写或新定义监听
     */
    protected void observeViewModel() {
        // Nothing to observe when createViewModel returned null.
        if (viewModel == null) {
            return;
        }
        //监听loading加载状态
        viewModel.loading.observe(this, this::showLoading);
        //监听错误码
        viewModel.getErrorCode().observe(this, code -> {
            // Only the listed codes produce a toast; for example 8081 shows the timeout text,
            // while any other code returns silently.
            String msg;
            switch (code) {
                case 8080:
                    msg = "网络错误";
                    break;
                case 8081:
                    msg = "网络超时";
                    break;
                case 8082:
                    msg = "服务器异常";
                    break;
                case 10002:
                    msg = "请重新登录";
                    break;
                case 19999:
                    msg = "登录失效";
                    break;
                default:
                    return;
            }
            ToastUtils.showLong(msg);
        });
    }

    protected void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            //显示loadingDialog
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
