/*
 * Backs a list of push-setting nodes shown as an expandable tree. The constructor flattens the
 * PushSetBean tree depth-first into the full list allsCache and the visible list alls, and
 * filterNode later rebuilds alls from allsCache using each node's collapse state. In single-select
 * mode, tapping a leaf returns its flow id and name as the activity result and finishes the
 * activity. Otherwise, tapping a leaf toggles its pushed flag and updates its ancestors, and
 * tapping a parent expands or collapses it. The select-all control sets a whole subtree, and every
 * leaf change is recorded in unPushsId.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.bean.PushSetBean;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：树型列表，可展开的，父节点可以挂很多子节点，支持复选，初始化时可指定展开多少层，
 * 可指定默认CheckBox显示的图片
 */
public class PushAdaper extends BaseAdapter {
  /**
   * Every node, parents before their children, in depth-first order. It is never filtered, so
   * getSeletedNodes and filterNode both read from it.
   */
  private List<PushSetBean> allsCache = new ArrayList<PushSetBean>();// 所有的PushSetBean[所有节点]
  /**
   * The rows currently on screen. The adapter positions, and the indexes captured by the click
   * listeners, all point into this list, not into allsCache.
   */
  private List<PushSetBean> alls = new ArrayList<PushSetBean>();// 显示用的PushSetBean,这个是已经过滤掉了不需要显示的点
                                                // 后的剩下[需要显示的节点]
  private LayoutInflater lif;
  /**
   * Global switch for showing the check image; a row shows it only when this and the node's own
   * hasCheckBox() are both true.
   */
  private boolean hasCheckBox = true;
  /**
   * A value of -1 means no icon was set, and getView then leaves whatever image the row already
   * has.
   */
  private int expandedIcon = -1; // 展开折叠的图片
  private int collapsedIcon = -1;
  private ImageLoader mImageLoader;
  private boolean mBusy = false;
  private final int AnimationDuration = 500;
  private final int firstAnimationDuration = 300;
  private ViewGroup rootView = null;//根view 为decorview
  private TextView selectedButton;
  
  private Activity mActivity;
  private boolean isSingleSelectModel;
  /**
   * Flow ids of leaves that are currently not pushed. savePustFlow updates it, and callers read or
   * replace it through the getter and setter.
   */
  private List<String> unPushsId  = new ArrayList<String>();

  /**
   * PushAdaper的构造函数，初使化各变量，并设置第一层的节点数据值
   * @param isSingleSelectModel 
   */
  public PushAdaper(Activity activity,PushSetBean pushSetBean, boolean isSingleSelectModel) {
	  mActivity = activity;
	  this.isSingleSelectModel = isSingleSelectModel;
    mImageLoader = new ImageLoader(activity);
    rootView = (ViewGroup) activity.getWindow().getDecorView(); 
    selectedButton = (TextView) activity.findViewById(R.id.selected_text);
    lif = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Right after this call, alls holds the same nodes as allsCache, so every node shows until
    // setExpandLevel or a toggle rebuilds alls.
    addNode(pushSetBean);
   
  }

  /**
   * 添加节点，递归的添加所有节点
   * 
   * @param node
   *          节点（root）
   */
  private void addNode(PushSetBean node) {
    // Appends the node, then recurses into each child, so the lists come out in pre-order.
    // Exceptions are printed and swallowed, which can leave a subtree only partly added.
    if (node != null) {
    	 try {
             if (alls != null)
             {
            	 alls.add(node);
             }

             if (allsCache != null)
             {
            	 allsCache.add(node);
             }

             if (node.isLeaf())
             {
            	 return;
             }

             // Becomes false as soon as any direct child is not pushed. If the children list is
             // empty the loop never runs and the flag stays true.
             boolean allChecked = true;
             for (int i = 0; i < node.getChildren().size(); i++)
             {
            	 // 是否全部被选中了
                 PushSetBean childNode = node.getChildren().get(i);
                 if (allChecked && (!childNode.isPushed()))
                 {
                     allChecked = false;
                 }

                 addNode(childNode);
             }
             
             // The select-all flag looks only at direct children, not at deeper descendants.
             node.setCheckAllChilds(allChecked);//设置是否全选
           
         }
         catch (Exception ex)
         {
        	 ex.printStackTrace();
         }
    }
  }

  /**
   * 设置所有子节点，包括子节点的子节点们等，设置标志
   * 
   * @param node
   * @param isPushed
   *          是否被选中状态
   */
  private void checkNode(PushSetBean node, boolean isPushed) {

	  // Sets the flag on this node and then, recursively, on every descendant.
	  node.setPushed(isPushed);
    for (int i = 0; i < node.getChildren().size(); i++) {
      PushSetBean childNode = node.getChildren().get(i);
      checkNode(childNode, isPushed);
    }
  }

  /**
   * 获取所有选中的节点
   * 
   * @return
   */
  public List<PushSetBean> getSeletedNodes() {
    // Walks allsCache rather than alls, so pushed nodes hidden under collapsed parents are
    // included, in pre-order.
    List<PushSetBean> list = new ArrayList<PushSetBean>();
    for (int i = 0; i < allsCache.size(); i++){
    
    	PushSetBean node = allsCache.get(i);
      if (node.isPushed()){
    	  list.add(node);
      }
    }
    return list;
  }

  /**
   * 过滤所有显示的节点，保证在alls中的是都是需要显示的
   */
  private void filterNode() {

    // alls is rebuilt from scratch, so positions captured before this call may now point at
    // different nodes.
    alls.clear();
    
    for (int i = 0; i < allsCache.size(); i++) {
    
    	PushSetBean node = allsCache.get(i);
      // Roots are always kept. Other nodes are kept unless isParentCollapsed reports them hidden.
      if (!node.isParentCollapsed()||node.isRoot()) {
        alls.add(node);
      }
    }

  }

  /**
   * 设置是否显示CheckBox
   */
  public void setCheckBox(boolean hasCheckBox) {
	  this.hasCheckBox = hasCheckBox;
  }

  /**
   * 设置展开、折叠图标
   * 
   * @param expandedIcon
   * @param collapsedIcon
   */
  public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {

    this.expandedIcon = expandedIcon;
    this.collapsedIcon = collapsedIcon;
  }

  /**
   * 设置默认展开的层数
   * 
   * @param level
   */
  public void setExpandLevel(int level) {
    // Marks every root (a node with no parent) as expanded and lists it. A non-root node is listed
    // only when its parent's flow id passes the contains test below.
    alls.clear();
    // 把第二层的点和以上层的点过滤，然后设置第一层点的展开状态
    for (int i = 0; i < allsCache.size(); i++) {
    
    	PushSetBean node = allsCache.get(i);
    	PushSetBean parent = node.getParent();
      if (parent == null) {
        node.setExpanded(true);
        alls.add(node);
      } else if("0".contains(parent.getFlowId())){
        alls.add(node);
      }
    }
   }

  /**
   * 展开或折叠
   * 
   * @param pos
   *          位置
   */
  public void ExpandOrCollapse(int pos) {
    // pos indexes the visible list. Leaves and null entries are ignored.
    PushSetBean node = alls.get(pos);
    if (node != null && !node.isLeaf()) {
      node.setExpanded(!node.isExpanded());

      filterNode();
      // The visibility filter has to run before the notify, so the ListView reads the new alls.
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return alls.size();
  }

  @Override
  public Object getItem(int pos) {
    return alls.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    // The id is just the position, so it changes whenever rows are expanded or collapsed.
    return pos;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {

    ViewHolder holder;
    // The usual holder pattern: views are looked up once when inflated, then reused through the
    // tag. The unused ivIcon is hidden at that point.
    if (convertView == null) {

    	convertView = lif.inflate(R.layout.push_list_item, null);
      holder = new ViewHolder();
      holder.chbSelect = (ImageView) convertView.findViewById(R.id.chbSelect);
      holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
      holder.ivIcon.setVisibility(View.GONE);
      holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
      holder.ivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
      holder.select_all = convertView.findViewById(R.id.select_all);
      holder.select_all_image = (ImageView) convertView.findViewById(R.id.select_all_image);
      convertView.setTag(holder);
    } else { 
      holder = (ViewHolder) convertView.getTag();
    }

    PushSetBean node = alls.get(pos);
    // Further down, rows are indented by level × 35 px of left padding, for example 70 px at level
    // 2.
    if (node != null) {
      // 图标显示
      if (node.isLeaf())
      {
    	  holder.ivExEc.setVisibility(View.GONE);
      }
      else
      {
    	  holder.ivExEc.setVisibility(View.VISIBLE);

        if (node.isExpanded()) {

          // With no expanded icon set, a recycled row keeps its previous image.
          if (expandedIcon != -1){
        	  holder.ivExEc.setImageResource(expandedIcon);     
          }
         
        } else {
          if (collapsedIcon != -1){
        	  holder.ivExEc.setImageResource(collapsedIcon);
          }
          
        }

      }

      // 多选框显示
      if (node.hasCheckBox() && hasCheckBox)
      {
    	  holder.chbSelect.setVisibility(View.VISIBLE);
      }
      else
      {
    	  holder.chbSelect.setVisibility(View.GONE);
      }
     //填内容 
      if (node.isPushed()){
    	  holder.chbSelect.setImageResource(R.drawable.work_center_push_select);
      }else{
    	  holder.chbSelect.setImageResource(R.drawable.work_center_push_unselect); 
      }
        
       
      // The select-all control appears only for parent nodes in multi-select mode, and its image
      // mirrors checkAllChilds.
      if(!node.isLeaf()&&!isSingleSelectModel){
    	  holder.select_all.setVisibility(View.VISIBLE);
    	  if(node.isCheckAllChilds()){
    		  holder.select_all_image.setImageResource(R.drawable.work_center_push_select);
    	  }else{
    		  holder.select_all_image.setImageResource(R.drawable.work_center_push_unselect);

    	  }
    	  
      }else{
      	  holder.select_all.setVisibility(View.GONE);
      }
      
     
      // 名称显示
      holder.tvText.setText(node.getName());
      // In multi-select mode, tapping either the select-all control or the name text toggles the
      // whole subtree. New listeners are bound on every getView, so their positions match the
      // current alls.
      if(!isSingleSelectModel){
    	  SelectAllListener selectAllListener = new SelectAllListener(pos,holder.select_all_image);
          holder.select_all.setOnClickListener(selectAllListener);
          holder.tvText.setOnClickListener(selectAllListener);
      }
      
      
      //设置左缩进
      convertView.setPadding(node.getLevel() * 35, 3, 3, 3);
      
      
      // 设置点击事件
      ConverViewListener converViewListener = new ConverViewListener(holder.ivIcon, holder.chbSelect,pos);
      // A tap on the row itself routes to ConverViewListener with this row's position.
      convertView.setOnClickListener(converViewListener);
     
    }
    return convertView;
  }

  public class ViewHolder {
    ImageView chbSelect;
    ImageView ivIcon;
    TextView tvText;
    ImageView ivExEc;
    View select_all;
	ImageView select_all_image;
  }
  
  /**
   * Handles a tap on a whole row. index is a position in alls as it stood when the row was bound.
   */
  class ConverViewListener implements View.OnClickListener{
	  ImageView userFace;
	  ImageView checkBox;
	int index;
	public ConverViewListener(ImageView userFace, ImageView checkBox,int index) {
		super();
		this.userFace = userFace;
		this.checkBox = checkBox;
		this.index = index;
	}


	  @Override
		public void onClick(View v) {

		  PushSetBean node = alls.get(index);
		 
		  // In single-select mode a leaf tap ends the screen right away, returning the flow id
		  // under "id" and the name under "name".
		  if(isSingleSelectModel&&node.isLeaf()){
			 Intent intent = new Intent();
			 intent.putExtra("id", node.getFlowId());
			 intent.putExtra("name", node.getName());
			 mActivity.setResult(Activity.RESULT_OK, intent);
			 mActivity.finish();
		  }else if (node.isLeaf() && node.hasCheckBox()) {
		      node.setPushed(!node.isPushed());
		      if (node.isPushed()) {
		    	  checkBox.setImageResource(R.drawable.work_center_push_select);
		    	  // Only the selected image is set directly here; the following
		    	  // notifyDataSetChanged redraws every row from the model in both cases.
		    	  setTreeParentCheckedOrNot(node, true);
		      }else{
		    	  setTreeParentCheckedOrNot(node, false);
		      }
		      notifyDataSetChanged();
		      // Records the leaf's new state in unPushsId.
		      savePustFlow(node.getFlowId(),node.isPushed());
		    } else {
		      ExpandOrCollapse(index);
		     }
		  
		  
	  }
  }
  /**
   * 递归修改所有父节点选中状态
   * 
   * @param node
   * @param isPushed
   */
  private void setTreeParentCheckedOrNot(PushSetBean node, boolean isPushed) {
    // Walks up one parent per recursive call until it reaches a root. Exceptions are printed and
    // swallowed.
    try {
    	PushSetBean parentNode = node.getParent();
      if (parentNode != null) {
        parentNode.setPushed(isPushed);
        // The parent is marked pushed, but it passes up only whether all of its children are
        // pushed. Example: a parent with children A pushed and B not gets pushed true and
        // select-all false; its own parent then receives false.
        if (isPushed) {
          List<PushSetBean> children = parentNode.getChildren();
          if (children != null) {
            boolean allChecked = true;
            for (PushSetBean childrenNode : children) {
              if (!childrenNode.isPushed()) {
                allChecked = false;
              }
            }
            parentNode.setCheckAllChilds(allChecked);//设置是否全选
            setTreeParentCheckedOrNot(parentNode, allChecked);
          }
        } else {
          // Unpushing clears both flags on every ancestor up to the root.
          parentNode.setCheckAllChilds(false);//设置是否全选
          setTreeParentCheckedOrNot(parentNode, false);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * 递归修改所有子节点选中状态,同时修改allChildChecked属性
   * 
   * @param node
   * @param isPushed
   */
  private void setChildsCheckedOrNot(PushSetBean node, boolean isPushed) {
    // Parents and leaves without a check image only get checkAllChilds set and are recursed into;
    // their pushed flag is left as it is.
    try {
      List<PushSetBean> children = node.getChildren();
      if (children != null) {
        for (PushSetBean childNode : children) {
          if (!childNode.isLeaf() || !childNode.hasCheckBox()) {    //修改叶子节点的设置方式
            childNode.setCheckAllChilds(isPushed);//设置是否全选
            setChildsCheckedOrNot(childNode, isPushed);//递归修改所有子点
          }else{
        	  // Leaves with a check image get pushed set and are recorded one by one in unPushsId.
        	  childNode.setPushed(isPushed);
        	  savePustFlow(childNode.getFlowId(),childNode.isPushed());
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Toggles a whole subtree. It is bound both to the select-all area and to the row's name text.
   */
  class SelectAllListener implements View.OnClickListener{
	  int index;
	  ImageView image;
	
		 
	  
	public SelectAllListener(int index, ImageView image) {
		super();
		this.index = index;
		this.image = image;
	}


	@Override
	public void onClick(View v) {
		 try
		    {
		          PushSetBean node = alls.get(index);
		          //选中状态取反
		          node.setCheckAllChilds(!node.isCheckAllChilds());//设置是否全选
		          // checkAllChilds and pushed are each flipped on their own, then checkAllChilds
		          // alone drives the update in both directions.
		          node.setPushed(!node.isPushed());
                  //设置选项父
		          setTreeParentCheckedOrNot(node, node.isCheckAllChilds());
		          //设置选项子选中
		          setChildsCheckedOrNot(node, node.isCheckAllChilds());
		          notifyDataSetChanged();
		          
		       }catch (Exception e) {
				e.printStackTrace();
			}
		
	}
}

  /**
   * Returns the live list itself, so the caller sees later changes made by the adapter.
   */
  public List<String> getUnPushsId() {
	return unPushsId;
}




/**
 * Stores the caller's list by reference. Passing null turns off recording, because savePustFlow
 * then skips.
 */
public void setUnPushsId(List<String> unPushsId) {
	this.unPushsId = unPushsId;
}




/**
 * Keeps unPushsId as the set of unpushed flow ids. Nothing is recorded when the list is null or
 * ActivityUtil.isNull rejects the id.
 */
private void savePustFlow(String flowId,boolean ispush) {
	  try{
	  // Pushing removes the id; unpushing adds it only if absent, so the list never holds
	  // duplicates.
	  if(unPushsId!=null&&!ActivityUtil.isNull(flowId)){
		  if(ispush){
			  unPushsId.remove(flowId);
		  }else{
			  if(!unPushsId.contains(flowId)){
				  unPushsId.add(flowId);
			  }
		  }
	  }
	  }catch (Exception e) {
		e.printStackTrace();
	}
	  
  }

public void setFlagBusy(boolean busy) {
	   this.mBusy = busy;
}

public ImageLoader getImageLoader() {
	   return mImageLoader;
}

/**
 * Clears the pushed flag on the first pushed node in pre-order, then stops.
 */
private void getLastSelected(){
    for(int i = 0; i < allsCache.size(); i++){
     PushSetBean node = allsCache.get(i);
        if(node.isPushed()){
        	node.setPushed(false);
       break;
      }
    }
}




}
