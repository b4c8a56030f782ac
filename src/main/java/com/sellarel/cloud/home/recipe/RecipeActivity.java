/*
 * Shows a recipe web page in a WebView, taking the URL from the "recipe_url" intent extra. initUI
 * inflates activity_recipe through data binding and wires up the action bar. postInitUI reads the
 * extra and, only when it is present, hides the fragment container, shows the web container and
 * loads the page. Both the toolbar back button and the hardware back key step back through the
 * WebView's history first and close the activity only when no history is left.
 */
package com.sellarel.cloud.home.recipe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.kidney.databinding.RecipeBinding;
import com.sellarel.profile.R;

public class RecipeActivity extends BasePermissionActivity {
    String recipeUrl;

    RecipeBinding binding;

    /**
     * This must run after setContentView in initUI, because it looks up views in the inflated
     * layout and its listener uses binding.
     */
    private void initActionBar() {
        TextView textViewTitle = (TextView) findViewById(R.id.actionbar_title);
        ImageButton imgbtnLeft = (ImageButton) findViewById(com.sellarel.widget.R.id.actionbar_left);

        // The title is a fixed string and does not come from the recipe.
        textViewTitle.setText("今日食谱");

        imgbtnLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        imgbtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.recipeWebView.canGoBack()) {
                    binding.recipeWebView.goBack();
                } else {
                    finish();
                }

            }
        });
    }

    @Override
    protected void initUI() {
        super.initUI();

        // binding has to be assigned before anything touches the web view, because both back
        // handlers dereference it.
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_recipe);

        initActionBar();
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        Intent intent = getIntent();
        recipeUrl = intent.getStringExtra("recipe_url");
        // Without a URL nothing is loaded, and the containers keep the visibility the layout gives
        // them.
        if (recipeUrl == null) return;

        loadRecipe();
    }

    public void loadRecipe() {
        binding.fragmentContainer.setVisibility(View.GONE);
        binding.webContainer.setVisibility(View.VISIBLE);

        // The web container, now visible, is handed to the web view as its custom view container
        // before the URL is loaded.
        binding.recipeWebView.setCustomViewContainer(binding.webContainer);
        binding.recipeWebView.setVisibility(View.VISIBLE);
        binding.recipeWebView.loadUrl(recipeUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    navigateBack();
                    handled = true;
                    break;
            }
        }
        // The back key is consumed here and never reaches super, so the default finish-on-back
        // does not run and navigateBack decides instead; other keys fall through to super.
        return handled || super.onKeyDown(keyCode, event);
    }

    private void navigateBack() {
        if (binding.recipeWebView.canGoBack()) {
            binding.recipeWebView.goBack();
        } else {
            finish();
        }
    }
}
