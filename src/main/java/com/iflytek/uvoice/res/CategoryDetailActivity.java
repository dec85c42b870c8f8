package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Tag;

/**
 * The sample works of one tag ("extra_tag", or the name of "extra_category"), works type from the
 * "" extra (TagWorksListPage: "1" when empty).
 */
public class CategoryDetailActivity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        Tag tag = (Tag) getIntent().getSerializableExtra("extra_tag");
        if (tag == null) {
            Category category = (Category) getIntent().getSerializableExtra("extra_category");
            if (category == null) {
                return null;
            }
            tag = new Tag();
            tag.setTagName(category.category_name);
        }
        return new TagWorksListPage(this, tag, getIntent().getStringExtra(""));
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }
}
