/*
 * Custom view that records finger strokes, draws them as connected 10-pixel black line segments
 * and can write itself out as a JPEG file. onTouchEvent appends points to the current stroke,
 * which also sits in pointTraces, and invalidates. onDraw then replays every stroke, shows a hint
 * text when there are none and toggles the hosting activity's clear button. save captures the
 * drawing cache and hands it to compressBmpFileSize, which picks a JPEG quality by size. onMeasure
 * keeps a 20:9 ratio when both dimensions are fixed.
 */
package com.ai.ipu.mobile.common.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SignatureView extends View {

    private Paint mPaint;
    /**
     * Stroke currently being drawn; the same list object is an element of pointTraces, so points
     * added here show up in onDraw.
     */
    private ArrayList<Point> pointTrace;
    /**
     * Every stroke since the last clear, in drawing order; each inner list holds one stroke's
     * points.
     */
    private ArrayList<ArrayList<Point>> pointTraces = new ArrayList<>();
    private Bitmap mBitmap;

    public SignatureView(Context context) {
        super( context );
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super( context, attrs );
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super( context, attrs, defStyleAttr, defStyleRes );
        init();
    }

    private void init() {
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );

        mPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG );
        mPaint.setStrokeWidth( 10f );
        mPaint.setColor( Color.parseColor( "#000000" ) );
        mPaint.setStyle( Paint.Style.STROKE );
        mPaint.setStrokeJoin( Paint.Join.MITER );
        mPaint.setStrokeCap( Paint.Cap.ROUND );

        pointTraces.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw( canvas );
        // The hint is drawn in grey 48-pixel text at fixed offsets from the view centre.
        if(pointTraces.size()==0){
            Paint p=new Paint(  );
            p.setTextSize( 48 );
            p.setColor( Color.GRAY );
            canvas.drawText( "请在该区域签名",this.getWidth()/2-168,this.getHeight()/2-24,p );
        }
        // Because each touch and clear triggers a redraw, the clear button visibility follows the
        // stroke count.
        if(pointTraces.size()==0){
            if(getContext() instanceof SignatureActivity){
                ((SignatureActivity)getContext()).setClearButton(false);
            }
        }else{
            ((SignatureActivity)getContext()).setClearButton(true);
        }
        for (int j = 0; j < pointTraces.size(); j++) {
            // A stroke of n points gives n-1 segments; a one-point stroke is drawn as a single dot
            // so it still appears.
            if (pointTraces.get( j ).size() > 1) {
                for (int i = 1; i < pointTraces.get( j ).size(); i++) {
                    canvas.drawLine( pointTraces.get( j ).get( i - 1 ).x, pointTraces.get( j ).get( i - 1 ).y,
                            pointTraces.get( j ).get( i ).x, pointTraces.get( j ).get( i ).y, mPaint );
                }
            } else if (pointTraces.get( j ).size() == 1) {
                canvas.drawPoint( pointTraces.get( j ).get( 0 ).x, pointTraces.get( j ).get( 0 ).y, mPaint );
            }
        }
    }

    public void clear() {
        pointTraces.clear();
        // pointTrace stays null until the first touch.
        if (pointTrace != null) {
            pointTrace.clear();
        }

        // The redraw brings back the hint and hides the clear button.
        invalidate();
    }

    public Bitmap getmBitmap() {
        if (pointTrace.size() != 0) {
            setDrawingCacheEnabled( true );
            buildDrawingCache( true );
            mBitmap = getDrawingCache( true );
        }
        return mBitmap;
    }

    public boolean save(String fileName){
        FileOutputStream fileOutputStream=null;
        boolean flag=false;
        // With no strokes nothing is written and false is returned.
        if(pointTraces.size()!=0){
            setDrawingCacheEnabled( true );
            buildDrawingCache( true );
            // Reapplies the measured size at the current position before the bitmap is read from
            // the drawing cache.
            layout( getLeft(),getTop(),getLeft()+getMeasuredWidth(),getTop()+getMeasuredHeight() );
            mBitmap= getDrawingCache( true );
            File file=new File( fileName );

            try {
                fileOutputStream = new FileOutputStream( file );
                // 40960 and 51200 bytes are the limits given to compressBmpFileSize; flag becomes
                // true only when no IOException was thrown.
                compressBmpFileSize( mBitmap,40960L,51200L,fileOutputStream );
                flag=true;
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                closeStream( fileOutputStream );
            }
        }
        return flag;
    }

    private void closeStream(FileOutputStream fileOutputStream) {
        if(fileOutputStream!=null){
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at JPEG quality 100 and lowers it by 10 while the in-memory result exceeds
     * maxFileSize. If quality was lowered and the size is within normalFileSize, it is raised by 2
     * before the final write to the stream. With save's limits, an image of 60000 bytes at 100
     * that fits at 90 is written at 92.
     */
    public static void compressBmpFileSize( Bitmap bmp, long maxFileSize,
                                            long normalFileSize, FileOutputStream FileOutputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress( Bitmap.CompressFormat.JPEG, 100, bos );
        int options = 100;
        // lower the quality in steps of 10 until the result fits into maxFileSize
        while (bos.size() > maxFileSize) {
            bos.reset();
            options -= 10;
            bmp.compress( Bitmap.CompressFormat.JPEG, options, bos );
        }
        if (options != 100 && bos.size() <= normalFileSize) {
            options += 2;
            bmp.compress( Bitmap.CompressFormat.JPEG, options, bos );
        }
        bmp.compress( Bitmap.CompressFormat.JPEG, options, FileOutputStream );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point p;
        switch (event.getAction()) {
            // Each press starts a new stroke and registers it in pointTraces at once, so it is
            // drawn while still in progress.
            case MotionEvent.ACTION_DOWN:
                pointTrace = new ArrayList<Point>();
                p = new Point( (int) event.getX(), (int) event.getY() );
                pointTrace.add( p );
                pointTraces.add( pointTrace );
                break;
            case MotionEvent.ACTION_MOVE:
                p = new Point( (int) event.getX(), (int) event.getY() );
                pointTrace.add( p );
                break;

            // The lift position is appended too, so a tap without movement yields a two-point
            // stroke.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                p = new Point( (int) event.getX(), (int) event.getY() );
                pointTrace.add( p );
                break;
            default:
                break;

        }
        invalidate();
        // Returning true consumes ACTION_DOWN, so the view keeps receiving the later events of the
        // gesture.
        return true;
    }

    /**
     *
     * @param widthMeasureSpec 即为宽度的规格
     * @param heightMeasureSpec 即为高度的规格
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
        // keep a 20:9 aspect ratio when both dimensions are fixed
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // Example 1000x300: 1000/20 = 50 is at least 300/9 = 33, so the size becomes 660x297;
            // integer division can trim both sides slightly.
            if (widthSpec / 20 >= heightSpec / 9) {
                setMeasuredDimension((heightSpec / 9 )*20, (heightSpec / 9) *9 );
            } else {
                setMeasuredDimension((widthSpec/20) *20, widthSpec/20 *9);
            }
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension( 200,heightSpec );
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpec, 200);
        }

    }

}
