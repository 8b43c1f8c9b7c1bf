/*
 * Draws a flow chart of nodes, connecting lines and group frames on an Android canvas, scales it
 * with a two-finger pinch, and reports single-finger taps on nodes. onDraw paints nodes, then
 * lines, then groups, and only once the canvas bean has a non-empty max width. Every shape except
 * the line coordinates is stored as strings on the beans and rewritten in place: multiplied by
 * initScale on the first draw and by 1.05 or 0.95 on each draw while two fingers are down. Drawing
 * a node also records its hit Region, which onTouchEvent later tests on finger lift.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvivik.view.bean.CanvasBean;
import com.calvivik.view.bean.Group;
import com.calvivik.view.bean.Line;
import com.calvivik.view.bean.NodeChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Geometry lives in the bean lists, and the view mutates it while drawing, so a second draw of the
 * same data is not idempotent.
 */
public class ChartView extends View {
	
	private List<NodeChart> nodes = new ArrayList<NodeChart>(1);
	private List<Line> lines = new ArrayList<Line>(1);
	private List<Group> groups = new ArrayList<Group>(1);
	private CanvasBean canvasBean = new CanvasBean();
	
	/**
	 * Filled during drawing, one shape region per node, and read by onTouchEvent; put replaces a
	 * node's previous region on each redraw.
	 */
	private Map<NodeChart,Region> regionNode = new HashMap<NodeChart, Region>();
	
	private Paint paint = new Paint();
	Paint textPaint=new Paint();
	/**
	 * Cached per line: the comma-split coordinate strings, which are scaled in place across
	 * redraws and rebuilt only after setLines clears them.
	 */
	private String [][] pointArr;
	
	private onClickNodeListener nodeClickListener;
	
	/**
	 * isLarger holds the direction of the last pinch step and disDance the squared finger distance
	 * seen on the previous move, with 0 meaning no baseline yet.
	 */
	private boolean isLarger;
	private float disDance;
	private final float SCROLL_LAGER = 1.05F;
	private final float SCROLL_SMALL = 0.95F;
	
	/**
	 * Per-node text steps, much smaller than the shape factors because drawNodes applies them once
	 * for every node drawn.
	 */
	private final float TEXT_SCROLL_LAGER = 1.005F;
	private final float TEXT_SCROLL_SMALL = 0.985F;
	/**
	 * drawText clamps this to the range from minTextSize to maxTextSize before each use.
	 */
	private float textSize = 25;
	private float maxTextSize=50;
	private float minTextSize=25;
	
	/**
	 * isDoubleFinger drives scaling in the draw methods; hadMultiTouch remembers, for the whole
	 * gesture, that a second finger appeared so the final lift is not treated as a tap.
	 */
	private boolean isDoubleFinger;
	private boolean hadMultiTouch;
	
	private Context context;
	/**
	 * Cleared at the end of the first onDraw that passes its max-width check, so the initScale
	 * enlargement is applied exactly once per view.
	 */
	private boolean isFristDraw=true;
	private float initScale=2.0F;
	public ChartView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		
		textPaint.setDither(true);
		// Size 14 only holds until the first drawText call sets it to the clamped textSize; group
		// labels then reuse whatever size the last node set.
		textPaint.setTextSize(14);
		textPaint.setColor(Color.parseColor("#808080"));
	}
	
	/**
	 * Draw order matters: nodes rebuild the hit regions first, and drawGroup switches the paint to
	 * dashed, resetting the dash before returning.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBean.getMaxWidth() != null && !"".equals(canvasBean.getMaxWidth())){
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
			
			// A parse failure on any bean coordinate is caught here, so the rest of that frame is
			// skipped rather than crashing the view.
			try {
				drawNodes(canvas);
				drawLines(canvas);
				drawGroup(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(isFristDraw)
			isFristDraw=false;
		}
	}
	
	/**
	 * Returns true for every event so the view keeps receiving the move and up events of a gesture
	 * it started.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getPointerCount()>1)
		{
			isDoubleFinger=true;
			hadMultiTouch=true;
		}else{
			isDoubleFinger=false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture starts clean, so a tap after an earlier pinch still reaches the
				// listener.
				hadMultiTouch=false;
				break;
			case MotionEvent.ACTION_UP:
				if (nodeClickListener != null && !hadMultiTouch){
					if (!regionNode.isEmpty()){
						// HashMap order is not defined, so when regions overlap the node reported
						// is whichever matching entry the iteration reaches first.
						Iterator<Map.Entry<NodeChart, Region>> iterator = regionNode.entrySet().iterator();
						while(iterator.hasNext()){
							Map.Entry<NodeChart,Region> entry = iterator.next();
							if (entry.getValue().contains(((int) event.getX()), ((int) event.getY()))){
								nodeClickListener.onClickNode(entry.getKey());
								break;
							}
						}
					}
				}
				break;
	
			case MotionEvent.ACTION_POINTER_2_DOWN:		// 261
				isDoubleFinger=true;
				break;
			// getAction is not masked, so the raw value carries the pointer index; these cases
			// catch the first or the second pointer lifting. Clearing disDance makes the next
			// pinch start from a fresh baseline.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:		// 262
				isDoubleFinger=false;
				disDance=0;
				break;
			case MotionEvent.ACTION_MOVE:
				if(isDoubleFinger)
				doubleMove(event);
				
				break;
			default:
		}
		
		return true;
	}
	
	/**
	 * Compares the current finger spread with the previous move. For example, spreads of 100 then
	 * 108 pixels differ by 8, above the threshold of 5, so isLarger becomes true and textSize
	 * grows by 1.05.
	 */
	private void doubleMove(MotionEvent event){
		try{
				float disX = Math.abs(event.getX(0) - event.getX(1));
				float disY = Math.abs(event.getY(0) - event.getY(1));
				// Squared distance is kept to avoid a root each time; the roots are taken only
				// when a baseline exists.
				float newDanance = disX * disX + disY * disY;
				if (disDance != 0) {
					double rod = Math.sqrt(disDance);
					double newRod = Math.sqrt(newDanance);
					if (Math.abs(newRod - rod) > 5) {
						if (newDanance > disDance) {
							isLarger = true;
							textSize *=SCROLL_LAGER;
						} else {
							isLarger = false;
							textSize *=SCROLL_SMALL;
						}
						invalidate();
					}
				}
				// The baseline moves on every event, so the 5-pixel threshold applies to the
				// change between consecutive moves, not to the whole pinch.
				disDance = newDanance;
				}catch(Exception e){
					e.printStackTrace();
				}
	}
	/**
	 * Shape is chosen by node type: 0 is an ellipse with a triangle marker, 1 a diamond, 2 a
	 * rounded rectangle, 3 an ellipse with a square marker; other types are not drawn and get no
	 * hit region.
	 */
	private void drawNodes(Canvas canvas){
		for (NodeChart nodeChart : nodes) {
			// Any redraw while two fingers are down scales every node by one more step and writes
			// the result back to the bean.
			if(isDoubleFinger){
				float x = Float.parseFloat(nodeChart.getX());
				float y = Float.parseFloat(nodeChart.getY());
				float width = Float.parseFloat(nodeChart.getWidth());
				float height = Float.parseFloat(nodeChart.getHeight());
			
			if(isLarger){
				 
				nodeChart.setX(x*SCROLL_LAGER+"");
				nodeChart.setY(y*SCROLL_LAGER+"");
				nodeChart.setWidth(width*SCROLL_LAGER+"");
				nodeChart.setHeight(height*SCROLL_LAGER+"");
			
				if(textSize<maxTextSize)
				{
					textSize *=TEXT_SCROLL_LAGER;
				}else{
					textSize=maxTextSize;
				}
			}else{
				nodeChart.setX(x*SCROLL_SMALL+"");
				nodeChart.setY(y*SCROLL_SMALL+"");
				nodeChart.setWidth(width*SCROLL_SMALL+"");
				nodeChart.setHeight(height*SCROLL_SMALL+"");
				
				if(textSize>minTextSize)
				{
					textSize *=TEXT_SCROLL_SMALL;
				}else{
					textSize=minTextSize;
				}
				
			}
			}
			if(isFristDraw){
				float x = Float.parseFloat(nodeChart.getX());
				float y = Float.parseFloat(nodeChart.getY());
				float width = Float.parseFloat(nodeChart.getWidth());
				float height = Float.parseFloat(nodeChart.getHeight());
			
					 
					nodeChart.setX(x*initScale+"");
					nodeChart.setY(y*initScale+"");
					nodeChart.setWidth(width*initScale+"");
					nodeChart.setHeight(height*initScale+"");
				
					if(textSize<maxTextSize)
					{
						textSize *=TEXT_SCROLL_LAGER;
					}else{
						textSize=maxTextSize;
					}
			}
			float x = Float.parseFloat(nodeChart.getX());
			float y = Float.parseFloat(nodeChart.getY());
			float width = Float.parseFloat(nodeChart.getWidth());
			float height = Float.parseFloat(nodeChart.getHeight());
			
			String type = nodeChart.getNodeType();
			String operatortType = nodeChart.getOperatortType();
			
			// A default colour is used unless the operator type is 0 or 1.
			int color = Color.parseColor("#008000");
			if ("0".equals(operatortType)){
				color = Color.parseColor("#00BFFF");
			}else if ("1".equals(operatortType)){
				color = Color.parseColor("#FFD700");
			}
			if ("0".equals(type)){
				drawCireTangle(canvas,nodeChart,true,nodeChart.getNodeName(), color, x, y, width, height);
			}else if ("1".equals(type)){
				drawLeng(canvas, color,nodeChart, nodeChart.getNodeName(), x, y, width, height);
			}else if ("2".equals(type)){
				drawRect(canvas, color, nodeChart, nodeChart.getNodeName(), x, y, width, height);
			}else if ("3".equals(type)){
				drawCireTangle(canvas,nodeChart,false, nodeChart.getNodeName(), color, x, y, width, height);
			}
		}
	}
	
	/**
	 * The ellipse fills the node box, the label sits in the vertical middle with 5 pixels of
	 * padding each side, and the marker row is placed four fifths of the way down.
	 */
	private void drawCireTangle(Canvas canvas,NodeChart nodeChart,boolean isTringle , String nodeName, int color,float x,float y,float width,float height){
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		RectF r = new RectF(x, y, x+width, y+height);
		canvas.drawArc(r, 0, 360, false, paint);
	
		drawText(canvas, nodeName ,x+5, y+height/2,width-10);
		float ty=height*4/5;
		drawBottom(canvas, nodeChart,isTringle, x, width, height, y+ty,r);
	}

	/**
	 * Builds the ellipse's hit region, then scans pixel columns along the row y for the first
	 * inside pixel and the first outside pixel after it, giving the chord drawn across the
	 * ellipse.
	 */
	private void drawBottom(Canvas canvas, NodeChart nodeChart,boolean isTringle,float x,float width, float height,float y,RectF r){
		Path p=new Path();
		p.addArc(r, 0, 360);
		p.computeBounds(r, true);
		// The clip region is the path's bounds, so setPath yields exactly the ellipse's interior.
		Region list=new Region((int)r.left,(int)r.top,(int)r.right,(int)r.bottom);
		Region m=new Region();
		m.setPath(p,list);
		regionNode.put(nodeChart, m);
		int i=(int)x;
		int start=0,end=0,cout=0;
		// scan the chord at height y to find where it enters and leaves the ellipse
		while(i<=x+width)
		{
			if(cout==0 && m.contains(i, (int)y))
			{
				start=i;
				cout++;
			}
			if(cout==1&&!m.contains(i, (int)y))
			{
				end=i-1;
				break;
			}	
			i++;
		}
		canvas.drawLine(start, y, end, y, paint);
		// The marker is filled and sized from a fifth of the node height; a 50-pixel-high node
		// gives ty = 10, placed just below the chord.
		paint.setStyle(Paint.Style.FILL);
		float ty=1*height/5;
		if(isTringle){
		// The triangle points right, starting 2 pixels left of the chord midpoint; the square is
		// centred on the midpoint and inset by 2 pixels on each side.
		x=(start+end)/2.0F-2;
		Path path1 = new Path(); 
		path1.moveTo(x,y+3); 
		path1.lineTo(x+ty-4, y+ty/2); 
		path1.lineTo(x, y+ty-3);
		path1.close(); 
		canvas.drawPath(path1, paint);}
		else{
			x=(start+end)/2.0F;
			canvas.drawRect(x-ty/2+2, y+4, x+ty/2-2, y+ty-4, paint);
		}  
		}
	
	/**
	 * The hit region is the full rectangle, while the drawn outline has corners rounded with
	 * radius 5.
	 */
	private void drawRect(Canvas canvas,int color, NodeChart nodeChart, String nodeName, float x, float y, float width, float height){
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		RectF r=new RectF(x, y, x+width, y+height);
		Path p=new Path();
		p.addRect(r, Path.Direction.CCW);
		p.computeBounds(r, true);
		Region r1=new Region((int)r.left,(int)r.top,(int)r.right,(int)r.bottom);
		Region s=new Region();
		s.setPath(p,r1);
		regionNode.put(nodeChart, s);
		canvas.drawRoundRect(r, 5, 5, paint);
		drawText(canvas, nodeName, x+5, y+height/2,width-10);
	}
	
	/**
	 * The diamond's corners are the midpoints of the box edges; the same path gives the hit
	 * region, and the label gets 15 pixels of padding per side.
	 */
	private void drawLeng(Canvas canvas, int color,NodeChart nodeChart,String nodeName, float x, float y, float width, float height){
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		float x1 = x;
		float y1 = y + height / 2;
		float x2 = x + width / 2;
		float y2 = y;
		float x3 = x + width;
		float y3 = y1;
		float x4 = x2;
		float y4 = y + height;
		Path path = new Path();
		path.moveTo(x, y + height / 2);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x4, y4);
		path.close();
		RectF s = new RectF();
		path.computeBounds(s, true);
		Region r = new Region((int) s.left,(int) s.top,(int) s.right, (int) s.bottom);
		Region regionPath = new Region();
		regionPath.setPath(path, r);
		regionNode.put(nodeChart, regionPath);
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawLine(x1, y1, x4, y4, paint);
		canvas.drawLine(x2, y2, x3, y3, paint);
		canvas.drawLine(x3, y3, x4, y4, paint);
		drawText(canvas, nodeName, x+15, y3,width-30);
	}
	
	/**
	 * Centres the label if it fits in width; otherwise keeps a prefix in proportion to the space
	 * and adds an ellipsis. The vertical offset uses the shape paint's font metrics, not
	 * textPaint's.
	 */
	private void drawText(Canvas canvas,String nodeName,float x,float y,float width){
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		if(textSize>maxTextSize){
			 textSize=maxTextSize;
		}
		if(textSize<minTextSize){
			 textSize=minTextSize;
		}
		textPaint.setTextSize(textSize);
		float tw=textPaint.measureText(nodeName);
		if(tw<=width)
		{
			canvas.drawText(nodeName, x+(width-textPaint.measureText(nodeName))/2, y + (fontMetrics.bottom-fontMetrics.top)/2, textPaint);
		}
		else
		{
			if(width==0)
				return;
			// For width 80, a measured width of 120 and 12 characters: 80/120*12 = 8, minus 1
			// gives 7 characters plus the ellipsis. When this comes to zero or less, nothing is
			// drawn.
			int len=(int)(width/tw*nodeName.length());
			len--;
			if(len>0&&len<nodeName.length())
			{
				String title=nodeName.subSequence(0, len)+"...";
				canvas.drawText(title, x, y + (fontMetrics.bottom-fontMetrics.top)/2, textPaint);
			}
		 }
	}
	
	private void drawGroup(Canvas canvas) {			// 画框
		paint.setStyle(Paint.Style.STROKE);
		// Dash on and off lengths of 5; the effect stays on the shared paint until the end of this
		// method.
		paint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5}, 1));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Measured once from the shape paint and used as the label offset and the side-label
		// column width for every group.
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		for (Group group : groups) {
			
			String direction = group.getDirection();
			if(isDoubleFinger){
				float x = Float.parseFloat(group.getX());
				float y = Float.parseFloat(group.getY());
				float width = Float.parseFloat(group.getWidth());
				float height = Float.parseFloat(group.getHeight());
			
			if(isLarger){
				 
				group.setX(x*SCROLL_LAGER+"");
				group.setY(y*SCROLL_LAGER+"");
				group.setWidth(width*SCROLL_LAGER+"");
				group.setHeight(height*SCROLL_LAGER+"");
			}else{
				group.setX(x*SCROLL_SMALL+"");
				group.setY(y*SCROLL_SMALL+"");
				group.setWidth(width*SCROLL_SMALL+"");
				group.setHeight(height*SCROLL_SMALL+"");
			}
			}
			if(isFristDraw){
				float x = Float.parseFloat(group.getX());
				float y = Float.parseFloat(group.getY());
				float width = Float.parseFloat(group.getWidth());
				float height = Float.parseFloat(group.getHeight());
			
					 
					group.setX(x*initScale+"");
					group.setY(y*initScale+"");
					group.setWidth(width*initScale+"");
					group.setHeight(height*initScale+"");
				
			}
			float x = Float.parseFloat(group.getX());
			float y = Float.parseFloat(group.getY());
			float x2 = x + Float.parseFloat(group.getWidth());
			float y2 = y + Float.parseFloat(group.getHeight());
			float x1 = (x + x2) / 2;
			float y1 = y + fontHeight;
			// Group coordinates follow the same pinch and first-draw scaling as nodes. x1 is the
			// horizontal midpoint, and the label text starts there.
			if ("0".equals(direction)){			// 横向
				drawBound(canvas, x, y, x2, y2);
				canvas.drawText(group.getText(), x1, y1 + 5, textPaint);
			}else if ("1".equals(direction)){		// 纵向
				drawGroup(canvas, x2, y2);
				canvas.save();
				x1 = x + 5;
				y1 = (y + y2) / 2;
				float x3 = x + fontHeight + 5;
				// Rotating 90 degrees around the label anchor draws the text running down the left
				// edge; save and restore limit the rotation to that one call.
				canvas.rotate(90, x1, y1);
				canvas.drawText(group.getText(), x1, y1, textPaint);
				canvas.restore();
				// Drawn with textPaint, so this column divider is solid rather than dashed.
				canvas.drawLine(x3, y, x3, y2, textPaint);
			}else if ("2".equals(direction)){		// 横向-纵向框
				float y3 = y1 + 10;
				drawGroup(canvas, x2, y2);
				canvas.drawText(group.getText(), x1, y1 + 5, textPaint);
				canvas.drawLine(x, y3, x2, y3, textPaint);
			}
		}
		// Clears the dash so the next frame's nodes and lines are drawn solid.
		paint.setPathEffect(null);
	}
	
	/**
	 * Both edges start at the canvas origin, not at the group's own corner, so they run to the
	 * left and top edges of the canvas.
	 */
	private void drawGroup(Canvas canvas, float x2, float y2) {
		paint.setColor(Color.parseColor("#C0C0C0"));
		canvas.drawLine(x2, 0, x2, y2, paint);			// 竖线
		canvas.drawLine(0, y2, x2, y2, paint);			// 横线
	}
	
	private void drawBound(Canvas canvas, float x, float y, float x2, float y2) {
		paint.setColor(Color.parseColor("#C0C0C0"));
		canvas.drawRect(x, y, x2, y2, paint);
	}
	
	/**
	 * Each line is a flat list of alternating x and y values, drawn as segments between
	 * consecutive points, with an arrowhead on the last segment.
	 */
	private void drawLines(Canvas canvas){
		if (pointArr == null){
			// Sized to the list at first use; setLines clears this cache so a new list is split
			// again.
			pointArr = new String[lines.size()][];
		}
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			// Lines whose ispass is "true" are drawn red; the rest are grey.
			if ("true".equals(line.getIspass().trim())){	// 已走线
				paint.setColor(Color.RED);
			}else{
				paint.setColor(Color.parseColor("#A9A9A9"));
			}
			// newPoints takes priority over points; a line with neither is skipped.
			String points = line.getNewPoints();
			if (points == null || "".equals(points)){
				points = line.getPoints();
			}
			if (points == null || "".equals(points)) {
				continue;
			}
			if (pointArr[i] == null){
				pointArr[i] = points.split(",");
			}
			
			// For "0,0,10,0,10,10" the length is 6, so j takes 0 and 2, giving segments
			// (0,0)-(10,0) and (10,0)-(10,10); the second one gets the arrow.
			for(int j = 0; j < pointArr[i].length - 3; j+=2){
				float x = Float.parseFloat(pointArr[i][j]);
				float y = Float.parseFloat(pointArr[i][j + 1]);
				float x2 = Float.parseFloat(pointArr[i][j + 2]);
				float y2 = Float.parseFloat(pointArr[i][j + 3]);
				if(isDoubleFinger){
					if(isLarger){
					// Only the first segment scales its start point; later segments read a start
					// already written back as the previous end, so each point is scaled once.
					if(j-2<0)
					{
					x*=SCROLL_LAGER;
					y*=SCROLL_LAGER;}
					x2*=SCROLL_LAGER;
					y2*=SCROLL_LAGER;pointArr[i][j]=x+"";
					pointArr[i][j+1]=y+"";pointArr[i][j+2]=x2+"";
					pointArr[i][j+3]=y2+"";
				}else
				{
					if(j-2<0)
					{
					x*=SCROLL_SMALL;
					y*=SCROLL_SMALL;}
					x2*=SCROLL_SMALL;
					y2*=SCROLL_SMALL;pointArr[i][j]=x+"";
					pointArr[i][j+1]=y+"";pointArr[i][j+2]=x2+"";
					pointArr[i][j+3]=y2+"";
					}}
				if(isFristDraw){
				{
					if(j-2<0)
					{
					x*=initScale;
					y*=initScale;}
					x2*=initScale;
					y2*=initScale;pointArr[i][j]=x+"";
					pointArr[i][j+1]=y+"";pointArr[i][j+2]=x2+"";
					pointArr[i][j+3]=y2+"";
				}}
				// The last segment is the one whose end pair is the final two values.
				if(j == (pointArr[i].length - 4)){
					drawAL(x, y, x2, y2, canvas);
				}else{
					paint.setStrokeJoin(Paint.Join.ROUND);
					canvas.drawLine(x, y, x2, y2, paint);
				}
			}
		}
	}
	
	/**
	 * Draws the segment plus an arrowhead 8 high with a half-base of 3.5. The direction vector is
	 * rotated by plus and minus atan(3.5/8) and scaled to length sqrt(3.5²+8²), about 8.73;
	 * subtracting each result from the end point gives the two base corners.
	 */
	public void drawAL(float sx, float sy, float ex, float ey, Canvas canvas){
		double H=8;//箭头高度
		double L=3.5;//底边的一半
		int x3=0;
		int y3=0;
		int x4=0;
		int y4=0;
	    double awrad=Math.atan(L/H);		// 箭头角度
	    double arraow_len=Math.sqrt(L*L+H*H);//箭头的长度
	    double[] arrXY_1=rotateVec(ex-sx, ey-sy, awrad, true, arraow_len);
	    double[] arrXY_2=rotateVec(ex-sx, ey-sy, -awrad, true, arraow_len);
	    double x_3=ex-arrXY_1[0];	// (x3,y3)是第一端点
	    double y_3=ey-arrXY_1[1];
	    double x_4=ex-arrXY_2[0];	// (x4,y4)是第二端点
	    double y_4=ey-arrXY_2[1];

	    Double X3=new Double(x_3);
	    x3=X3.intValue();
	    Double Y3=new Double(y_3);
	    y3=Y3.intValue();
	    Double X4=new Double(x_4);
	    x4=X4.intValue();
	    Double Y4=new Double(y_4);
	    y4=Y4.intValue();
	    // The head uses the current paint style, which is whatever the node drawing left set.
	    canvas.drawLine(sx, sy, ex, ey, paint);
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
	    canvas.drawPath(triangle, paint);
	}
	
	/**
	 * Rotates (px, py) by ang radians. When isChLen is true, it then rescales the result to length
	 * newLen; when false, the returned array stays {0, 0}.
	 */
	public double[] rotateVec(float px,float py,double ang,boolean isChLen, double newLen){
		double[] ray=new double[2];
		double mathstr[]=new double[2];
		mathstr[0]=px*Math.cos(ang)-py*Math.sin(ang);
		mathstr[1]=px*Math.sin(ang)+py*Math.cos(ang);
		if(isChLen){
			double x=mathstr[0];
			double y=mathstr[1];
			double L=Math.sqrt(x*x+y*y);
			ray[0]=x/L*newLen;
			ray[1]=y/L*newLen;
		}
		return ray;
	}

	/**
	 * Taps are only reported while a listener is set.
	 */
	public void setNodeClickListener(onClickNodeListener nodeClickListener){
		this.nodeClickListener = nodeClickListener;
	}
	
	/********	节点回调	**********/
	public interface onClickNodeListener{
		public void onClickNode(NodeChart node);
	}

	/***********	getter/setter	********************/
	public List<NodeChart> getNodes() {
		return nodes;
	}

	/**
	 * None of the setters trigger a redraw; the new data appears on the next onDraw.
	 */
	public void setNodes(List<NodeChart> nodes) {
		this.nodes = nodes;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setLines(List<Line> lines) {
		this.lines = lines;
		// Drops the cached split points so they are rebuilt from the new lines, since the array is
		// indexed by line position.
		this.pointArr = null;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	/**
	 * onDraw draws nothing until this bean has a non-null, non-empty max width.
	 */
	public void setCanvasBean(CanvasBean canvasBean){
		this.canvasBean = canvasBean;
	}
	
}
