/*
 * Shows a text block on top of a parent area and, while editing is on, lets the user drag it by
 * its centre or resize it from any of its four edges. A touch down records the view's current
 * bounds and picks a drag handle from where the finger landed. Move events then change those saved
 * bounds and push them to the view with setLeft, setTop, setRight and setBottom. A touch up writes
 * the result into the layout params so it survives the next layout pass. onDraw paints edge
 * circles and corner bars in per-edge colours, and the grabbed edge switches to the selection
 * colour. showText or showTextForEdit must run first, because they supply the parent size used by
 * the bound checks.
 */
package sollezo.quote_it.photoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/*
 * Interactive text display on screen
 * Move
 * resize
 **/
public class ManipulateTextView extends AppCompatTextView {

    private static final String TAG = ManipulateTextView.class.getSimpleName();

    /**
     * Static, so every instance shares one minimum size of 150 px, reset by each init.
     */
    private static int minSize;

    private Rect bounds;
    /**
     * Copy of the view's frame taken at touch down; resize and move steps change these and reapply
     * all four, so edges that are not dragged keep their saved values.
     */
    private int left, right, top, bottom;
    private Rect scratchRect;
    private Paint paint;

    /**
     * Size at touch down; moveText adds these to the moving corner so dragging never changes the
     * size.
     */
    private int width,height;

    /**
     * Despite the names, each colour paints the pair of corner bars along one edge: topLeftColor
     * the left edge, topRightColor the top edge, bottomRightColor the right edge, bottomLeftColor
     * the bottom edge (see onDraw).
     */
    private int topLeftColor;
    private int topRightColor;
    private int bottomRightColor;
    private int bottomLeftColor;
    private int topHandleColor;
    private int leftHandleColor;
    private int rightHandleColor;
    private int bottomHandleColor;

    private int dragColor;
    private int borderColor, selBorderColor, selColor;

    private int handleThickness;
    private int handleLength;

    /**
     * Parent area size passed to showText or showTextForEdit; it stays 0 until one of them runs.
     */
    private int viewWidth, viewHeight;
    private Context context;

    private enum DragHandle
    {
        LEFT, TOP, RIGHT, BOTTOM, CENTER, ROTATE, FINISHED
    }

    private DragHandle dragSide;

    private boolean editing = false;

    private class TouchPoint
    {
        float posX, posY;

        public TouchPoint(float x, float y)
        {
            posX = x;
            posY = y;
        }
        public String toString() {
            return "x: " + posX + ",y: "  + posY;
        }

    }

    private TouchPoint touchPoint;

    private float downRawX = -1;
    private float downRawY = -1;
    /**
     * Raw screen point of the last accepted move; moveText measures each step from here.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;

    private float textRotation = 0;

    /**
     * Approximate screen centre of the view, computed at touch down.
     */
    private double centerX, centerY;

    /**
     * Screen-relative bottom-left corner of the view, recorded at each touch up.
     */
    private float lowerX = 0;
    private float lowerY = 0;

    public ManipulateTextView(Context context) {
        super(context);

        init(context);
    }

    public ManipulateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ManipulateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context c){

        this.context = c;

        // Sizes are in raw pixels, not density-scaled units.
        minSize = 150;
        bounds = new Rect();
        scratchRect = new Rect();

        handleThickness = 8;
        handleLength = 50;

        // Colours are ARGB ints, so the leading ff byte makes them fully opaque.
        borderColor = 0x0ffff00ff;
        selBorderColor = 0x0ff00ffff;
        selColor = 0x0ff0000ff;

        topLeftColor  = borderColor;
        topRightColor = borderColor;
        bottomRightColor = borderColor;
        bottomLeftColor = borderColor;
        leftHandleColor = borderColor;
        topHandleColor = borderColor;
        rightHandleColor = borderColor;
        bottomHandleColor = borderColor;
        dragColor = borderColor;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
    }

    /**
     * Handles are tested in the order top, left, right, bottom, and the first strip of 35 px that
     * holds the touch wins. For example, with width 400, a touch at (380, 100) is not within 35 of
     * the top, not under 35 on the left, but 380 > 365, so RIGHT is chosen. A touch outside all
     * four strips selects CENTER, which moves the whole view.
     */
    private void onTouchDown(MotionEvent event)
    {
        touchPoint = newTouchPoint(event);

        // Both last and down positions start at the touch point, so the first move step is
        // measured from where the finger landed.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        downRawX = event.getRawX();
        downRawY = event.getRawY();

        centerX = this.getX() + ((View) this.getParent()).getX()  + this.getWidth()/2.0f;
        double status_bar_height = 0;
        // The status bar height is added only when the system dimension resource exists (id above
        // 0); otherwise 0 is used.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            status_bar_height = getResources().getDimensionPixelSize(resourceId);
        }
        centerY = this.getY() + ((View) this.getParent()).getY() + status_bar_height + this.getHeight()/2.0f;

        // Snapshots the current frame that the later move steps edit.
        saveBounds();

        int offset = 35;
        // find the handle move operation
        // check top
        if (touchPoint.posY < offset) {
            dragSide = DragHandle.TOP;
            topHandleColor = selBorderColor;
            topRightColor = selBorderColor;
        } else if (touchPoint.posX < offset) {
            dragSide = DragHandle.LEFT;
            leftHandleColor = selBorderColor;
            topLeftColor = selBorderColor;
        } else if (touchPoint.posX > this.getWidth() - offset) {
            dragSide = DragHandle.RIGHT;
            rightHandleColor = selBorderColor;
            bottomRightColor = selBorderColor;
        }
        else if ((int) event.getY() > this.getHeight() - offset) {
            dragSide = DragHandle.BOTTOM;
            bottomHandleColor = selBorderColor;
            bottomLeftColor = selBorderColor;
        }
        else {
            dragSide = DragHandle.CENTER;

            topLeftColor  = selBorderColor;
            topRightColor = selBorderColor;
            bottomRightColor = selBorderColor;
            bottomLeftColor = selBorderColor;
        }

        this.invalidate();
    }


    /**
     * Accepts a horizontal position only when the view's x plus the touch x lies more than 20 px
     * from the parent's left edge.
     */
    private boolean isXInBounds(float x) {
        boolean result = false;
        float xPos = this.getX() + x;

        if(xPos > 20) {
            result = true;
        }

        return result;
    }

    /**
     * Compares x with the width of the window's visible frame, not the parent width, keeping a 20
     * px margin on the right.
     */
    private boolean isRightInBounds(int x)
    {
        boolean ret = false;

        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);

        int screen_width = rect.right - rect.left;
        int offset = 20;

        if (x < screen_width - offset) {
            ret = true;
        }

        return ret;
    }

    /**
     * The rectangle must lie strictly inside the parent inset by 20 px on the left and top and by
     * 30 px (20 × 1.5) on the right and bottom. For example, with viewWidth 1000, right must be
     * below 970.
     */
    private boolean isInsideParent(int left, int top, int right, int bottom) {

        int offset = 20;
        Rect rect = new Rect(left, top, right, bottom);
        Rect parent = new Rect(0, 0, viewWidth, viewHeight);
        Rect warp_parent = new Rect(parent.left + offset, parent.top + offset, (int) (parent.right - offset * 1.5f), (int) (parent.bottom - offset * 1.5f));

        return (rect.left > warp_parent.left && rect.top > warp_parent.top && rect.right < warp_parent.right && rect.bottom < warp_parent.bottom);
    }

    /**
     * event.getY() is relative to the view's current top, so a negative value means the finger is
     * above it. With height 400 and y = -30, the remaining height is 430, above 150, so top moves
     * up by 30. The compound assignment truncates the float to an int.
     */
    private void moveTop(MotionEvent event)
    {
        int movePos = (int) (this.getHeight() - event.getY());

        // keep inside parent bounds and min size
        if (movePos > minSize && isYInBounds(event.getY())) {
            // set the top drag point to the new place
            this.top += event.getY();

            // move the view
            setLeft(this.left);
            setTop(this.top);
            setRight(this.right);
            setBottom(this.bottom);
        } else {
            Log.v(TAG, "Invalid move  top ");
        }
    }

    /**
     * Same 20 px test as isXInBounds, applied to the vertical axis.
     */
    private boolean isYInBounds(float y) {
        boolean result = false;
        float yPos = this.getY() + y;

        if(yPos > 20) {
            result = true;
        }

        return result;
    }

    /**
     * Used by moveBottom for the proposed bottom edge, which must stay more than 20 px above the
     * parent's height.
     */
    private boolean isTopInBounds(int y)
    {
        boolean ret = false;

        int offset = 20;

        if (y < viewHeight - offset) {
            ret = true;
        }

        return ret;
    }

    /**
     * delta works out to the finger's y inside the view, which becomes the new height. With top
     * 100 and y = 250, the bottom moves to 350, provided 250 > 150 and 350 < viewHeight - 20.
     */
    private void moveBottom(MotionEvent event)
    {
        int movePos = (int) (this.getHeight() - event.getY());
        int delta = (int) (this.getHeight() - movePos);

        // keep inside parent bounds and min size
        if (delta > minSize && isTopInBounds(this.top + delta)) {
            // set the bottom drag point to the new place
            this.bottom =  this.top + delta;

            // set the view
            setLeft(this.left);
            setTop(this.top);
            setRight(this.right);
            setBottom(this.bottom);

        } else {
            Log.v(TAG, "Invalid move bottom");
        }
    }

    /**
     * measure(0, 0) passes MeasureSpec UNSPECIFIED, so the text's natural size is measured. That
     * size is then centred in w × h. If the left margin falls below 20 % of w, it is clamped to 20
     * %, and text wider than 80 % is narrowed to 60 %. For example, w = 1000 and a measured width
     * of 900 give a margin of 50, which becomes 200, and a width of 600. The layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    public void showText(String text, int w, int h)
    {
        setText(text);

        viewHeight = h;
        viewWidth = w;

        this.measure(0, 0);       //must call measure!
        int measuredWidth = this.getMeasuredWidth(); //get width
        int measuredHeight = this.getMeasuredHeight(); //get height

        int left_margin  = (w / 2) - (measuredWidth / 2);
        int top_margin = (h / 2) - (measuredHeight / 2);

        if ( left_margin < w * .2 ) {
            left_margin = (int) (w * .2);
            // check box width
            if (measuredWidth > w * .8) {
                int new_width = (int) (w * .6) ;

                setWidth(new_width);
            }
        }
        ViewGroup.MarginLayoutParams textViewMargin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        textViewMargin.setMarginStart(left_margin);
        textViewMargin.setMargins(left_margin, top_margin, 0, 0);
    }

    /**
     * Empty text makes onDraw skip the handles.
     */
    private boolean hasText()
    {
        String buffer = "";
        buffer = this.getText().toString();

        return !buffer.equals("");
    }

    private void saveBounds()
    {
        left = getLeft();
        top = getTop();
        right = getRight();
        bottom = getBottom();

        height =  getHeight();
        width  =  getWidth();
    }

    /**
     * Mirror of moveTop for the x axis: a negative x drags the left edge outward, and the
     * remaining width must exceed minSize.
     */
    private void moveLeft(MotionEvent event)
    {
        float movePos = this.getWidth() - event.getX();

        // keep inside parent bounds and min size
        if (movePos > minSize &&  isXInBounds(event.getX())) {
            // set the left drag point to the new place
            this.left +=  event.getX();
            setLeft(this.left);
            setTop(this.top);
            setRight(this.right);
            setBottom(this.bottom);

        } else {
            Log.v(TAG, "Invalid move left");
        }

    }

    /**
     * setLeft and similar calls are overwritten by the next layout pass, so the final position is
     * stored as margins and the current size as fixed width and height.
     */
    private void  applyLayout() {

        ViewGroup.MarginLayoutParams textViewMargin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        textViewMargin.setMarginStart(this.left);
        textViewMargin.setMargins(left, top, 0, 0);

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = this.getHeight();
        layoutParams.width = this.getWidth();

        this.setLayoutParams(layoutParams);
    }

    /**
     * delta is the finger's x inside the view and becomes the new width, measured from the saved
     * left edge.
     */
    private void moveRight(MotionEvent event)
    {
        float movePos = this.getWidth() - event.getX();
        int delta = (int) (this.getWidth() - movePos);

        // keep inside parent bounds and min size
        if (delta > minSize && isRightInBounds(this.left + delta)) {
            // set the right drag point to the new place
            this.right = this.left + delta;

            this.setLeft(this.left);
            this.setTop(this.top);
            this.setRight(this.right);
            this.setBottom(this.bottom);
        } else {
            Log.v(TAG, "Invalid move right");
        }

    }

    /**
     * Colour 0 is fully transparent, so the handles vanish. With editing false, later touches go
     * to the click listener instead.
     */
    public void stopEditing()
    {
        topLeftColor  = 0;
        topRightColor = 0;
        bottomRightColor = 0;
        bottomLeftColor = 0;
        leftHandleColor = 0;
        topHandleColor = 0;
        rightHandleColor = 0;
        bottomHandleColor = 0;
        dragColor = 0;

        this.invalidate();

        editing = false;
    }

    // move all of the drag points
    private void moveText(MotionEvent event)
    {
        // Both the deltas and the bound check use the last accepted point. After a rejected step,
        // lastRaw is not updated, so the next step is measured from there again. For example,
        // starting with left 100 and the finger moved +40, x_pos is 140.
        float move_x = event.getRawX() - lastRawX;
        float move_y = event.getRawY() - lastRawY;

        float x_pos = left + move_x;
        float y_pos = top + move_y;
        int x_size = (int) x_pos + width;
        int y_size = (int) y_pos + height;

        if (isInsideParent((int) x_pos, (int) y_pos, x_size, y_size)) {
            left += move_x;
            top += move_y;

            setLeft(left);
            setTop(top);
            setRight(left + width);
            setBottom(top + height);

            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

        } else {
            Log.v(TAG, "Invalid move text");
        }
    }

    private TouchPoint newTouchPoint(MotionEvent e)
    {
        return new TouchPoint((int) e.getX(), (int) e.getY());
    }

    /**
     * Turns touch handling back on and resets every handle to the border colour; it does not
     * change the selection colour.
     */
    public void startEditing()
    {
        editing = true;

        topLeftColor  = borderColor;
        topRightColor = borderColor;
        bottomRightColor = borderColor;
        bottomLeftColor = borderColor;
        leftHandleColor = borderColor;
        topHandleColor = borderColor;
        rightHandleColor = borderColor;
        bottomHandleColor = borderColor;
        dragColor = borderColor;

        this.invalidate();
    }

    /**
     * Same placement rules as showText, and it also paints all handles in the border colour. It
     * does not set editing.
     */
    public void showTextForEdit(String text, int w, int h)
    {
        setText(text);

        topLeftColor  = borderColor;
        topRightColor = borderColor;
        bottomRightColor = borderColor;
        bottomLeftColor = borderColor;
        leftHandleColor = borderColor;
        topHandleColor = borderColor;
        rightHandleColor = borderColor;
        bottomHandleColor = borderColor;
        dragColor = borderColor;

        viewHeight = h;
        viewWidth = w;

        this.measure(0, 0);       //must call measure!
        int measuredWidth = this.getMeasuredWidth(); //get width
        int measuredHeight = this.getMeasuredHeight(); //get height

        int left_margin  = (w / 2) - (measuredWidth / 2);
        int top_margin = (h / 2) - (measuredHeight / 2);

        if ( left_margin < w * .2 ) {
            left_margin = (int) (w * .2);

            // check box width
            if (measuredWidth > w * .8) {
                int new_width = (int) (w * .6) ;

                setWidth(new_width);
            }
        }
        ViewGroup.MarginLayoutParams textViewMargin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        textViewMargin.setMarginStart(left_margin);
        textViewMargin.setMargins(left_margin, top_margin, 0, 0);

    }

    public float getCenterX() {
        return (float) centerX;
    }

    public float getCenterY() {
        return (float) centerY;
    }

    public float getLowerX() {
        return lowerX;
    }

    public float getLowerY() {
        return lowerY;
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    public void setSelBorderColor(int color)
    {
        selBorderColor = color;
    }

    public float getTextRotation()
    {
        return textRotation;
    }

    /**
     * Draws in view-local coordinates: a circle of radius 25 at the middle of each edge, then two
     * bars at each corner, handleThickness wide and handleLength long. Each pair of bars takes the
     * colour of the edge it lies along.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (hasText())
        {
            bounds.set(0, 0, this.getWidth(), this.getHeight());

            paint.setColor(leftHandleColor);
            scratchRect.set(bounds);
            canvas.drawCircle(scratchRect.left, scratchRect.centerY(),  25, paint);

            paint.setColor(topHandleColor);
            scratchRect.set(bounds);
            canvas.drawCircle(scratchRect.centerX(), scratchRect.top,  25, paint);

            paint.setColor(rightHandleColor);
            scratchRect.set(bounds);
            canvas.drawCircle(scratchRect.right, scratchRect.centerY(),  25, paint);

            paint.setColor(bottomHandleColor);
            scratchRect.set(bounds);
            canvas.drawCircle(scratchRect.centerX(), scratchRect.bottom,  25, paint);

            paint.setColor(topLeftColor);
            scratchRect.set(bounds);
            scratchRect.right = scratchRect.left + handleThickness;
            scratchRect.bottom = scratchRect.top + handleLength;
            canvas.drawRect(scratchRect, paint);
            scratchRect.set(bounds);
            scratchRect.top = scratchRect.bottom - handleLength;
            scratchRect.right = scratchRect.left + handleThickness;
            canvas.drawRect(scratchRect, paint);

            paint.setColor(topRightColor);
            scratchRect.set(bounds);
            scratchRect.right = scratchRect.left + handleLength;
            scratchRect.bottom = scratchRect.top + handleThickness;
            canvas.drawRect(scratchRect, paint);
            scratchRect.set(bounds);
            scratchRect.left = scratchRect.right - handleLength;
            scratchRect.bottom = scratchRect.top + handleThickness;
            canvas.drawRect(scratchRect, paint);

            paint.setColor(bottomRightColor);
            scratchRect.set(bounds);
            scratchRect.left = scratchRect.right - handleThickness;
            scratchRect.bottom = scratchRect.top + handleLength;
            canvas.drawRect(scratchRect, paint);
            scratchRect.set(bounds);
            scratchRect.top = scratchRect.bottom - handleLength;
            scratchRect.left = scratchRect.right - handleThickness;
            canvas.drawRect(scratchRect, paint);

            paint.setColor(bottomLeftColor);
            scratchRect.set(bounds);
            scratchRect.top = scratchRect.bottom - handleThickness;
            scratchRect.right = scratchRect.left + handleLength;
            canvas.drawRect(scratchRect, paint);
            scratchRect.set(bounds);
            scratchRect.top = scratchRect.bottom - handleThickness;
            scratchRect.left = scratchRect.right - handleLength;
            canvas.drawRect(scratchRect, paint);

            // Leaves the paint in the border colour for the next draw.
            paint.setColor(borderColor);

        } else {
            Log.e(TAG, "skip draw rect -no text");
        }
    }

    /**
     * While editing, down, move and up are consumed. Other actions fall through and return false.
     * When editing is off, any event fires the click listener and returns false, so on a down the
     * rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (editing) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: // start a touch operation
                    onTouchDown(event);

                    return true;

                case MotionEvent.ACTION_MOVE: // process the move event

                    // switch on the position and size change
                    switch (dragSide) {
                        case TOP:
                            moveTop(event);

                            break;
                        case RIGHT:
                            moveRight(event);

                            break;
                        case BOTTOM:
                            moveBottom(event);

                            break;
                        case LEFT:
                            moveLeft(event);
                            break;
                        case CENTER:
                            moveText(event);
                            break;
                        default:

                            break;
                    }

                    return true;

                case MotionEvent.ACTION_UP: // finish the touch operation

                    topLeftColor  = borderColor;
                    topRightColor = borderColor;
                    bottomRightColor = borderColor;
                    bottomLeftColor = borderColor;
                    leftHandleColor = borderColor;
                    topHandleColor = borderColor;
                    rightHandleColor = borderColor;
                    bottomHandleColor = borderColor;
                    dragColor = borderColor;

                    // Clears the handle so later move events match no case until the next down.
                    dragSide = DragHandle.FINISHED;

                    // set the relative position layout values
                    if (!dragSide.equals(DragHandle.ROTATE)) {
                        applyLayout();
                    }

                    // Records the bottom-left corner after the layout params are updated.
                    lowerX =  this.getLeft();
                    lowerY =  this.getTop() + this.getHeight();

                    this.invalidate();

                    return true;
            }
        } else {
            Log.e(TAG, "Not in editing mode isEditing= "+editing);
            this.callOnClick();
        }


        return false;
    }


}
