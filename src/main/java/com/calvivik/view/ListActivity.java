/*
 * Picks the fragment for a list screen. It gives the flow fragment when a config is loaded,
 * advanced flow is on and the module counts as a flow, and the plain list fragment otherwise.
 */
package com.calvivik.view;

import com.valberen.view.fragment.FlowFragment;
import com.valberen.view.fragment.ListFragment;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

/*
 * 流程或者普通列表Activity，根据配置返回相应的Fragment
 */
public class ListActivity extends BaseFragmentActivity {

    @Override
    public BaseFragment getFragment() {

        if(Constants.config!=null&&Constants.config.hasAdvanceFlow&& ActivityUtil.isFlow(moduleid)){
            return FlowFragment.newInstance();
        }else{
            return ListFragment.newInstance();
        }
    }
}
