/*
 * Runs a live wallpaper that draws an analog clock over a background and redraws it once a second.
 * Each ClockEngine decodes a background, a tick face, three hand bitmaps and an optional user
 * image, chosen through shared preferences. It then scales them and works out where the face sits.
 * drawFrame clears the surface, draws the background (blurred when set), then the user image and
 * ticks, then the hands rotated to the current time. Handler message 0 drives the loop: visibility
 * and surface callbacks start or cancel it, and each handled message reschedules itself while
 * visible. drawFrame reads the bitmaps and positions that loadBitmaps sets, and onDestroy recycles
 * them.
 */
package com.telvotor.CityNightClockWallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telvotor.CityNightClockWallpaper.activity.ChooseBackground;
import com.telvotor.CityNightClockWallpaper.activity.MainActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.BitmapFilterRunner;
import unnamed.BitmapHolder;

public class MyWallpaper extends WallpaperService {


    /**
     * Indexed by the saved background number minus one, so numbers 1 to 10 map to watch_bg_1 to
     * watch_bg_10; loadBitmaps takes numbers above 10 from BitmapHolder instead.
     */
    int[] backgroundResIds = {
            R.drawable.watch_bg_1, R.drawable.watch_bg_2, R.drawable.watch_bg_3,
            R.drawable.watch_bg_4, R.drawable.watch_bg_5, R.drawable.watch_bg_6,
            R.drawable.watch_bg_7, R.drawable.watch_bg_8, R.drawable.watch_bg_9,
            R.drawable.watch_bg_10
    };



    @Override
    public Engine onCreateEngine() {
        // Each call gives a new engine with its own bitmaps and frame handler, and that engine's
        // constructor resets the shared reload counter.
        return new ClockEngine();
    }

    public class ClockEngine extends Engine {
        GestureDetector gestureDetector;

        /**
         * Set by loadBitmaps, drawn by drawFrame, and recycled and nulled by recycleBitmaps;
         * userImage stays null for predefined clocks or when the saved file cannot be decoded.
         */
        Bitmap ticks, backgroundsrc, hourHand, minuteHand, secondHand, userImage;
        int faceSize;
        /**
         * Left at Java's default 0 in this class, so a missing "speed" preference sends
         * loadBitmaps down its clockSize 0 path.
         */
        int defaultClockSize;
        /**
         * Read from the MY_PREF preferences in onSurfaceChanged (default 1), not from the size
         * passed to that callback; used for the scale check and for centring the face.
         */
        int screenWidth, screenHeight;
        /**
         * offsetX and offsetY are the face's top-left corner; centerX and centerY are the point
         * every hand rotates around. loadBitmaps sets all four.
         */
        int centerX, centerY, offsetY, offsetX;
        Handler handler;
        Paint paint;
        int clockSize;

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // The canvas is posted even when drawing throws, so the surface never stays locked.
            try {
                // Clears the previous frame so none of it shows through transparent parts of the
                // new one.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Matrix matrix = new Matrix();

                // When ChooseBackground.blurProgress is non-zero, the background is passed through
                // applyBlur on every frame.
                if(ChooseBackground.blurProgress != 0)
                {
                        canvas.drawBitmap(applyBlur(backgroundsrc, ChooseBackground.blurProgress),matrix,paint);
                }else {

                        canvas.drawBitmap(backgroundsrc,matrix,paint);

                }


                // The draw order sets the layering: background first, then user image and ticks,
                // then hands on top.
                drawTicks(canvas);
                drawHands(canvas);

            } finally {
                holder.unlockCanvasAndPost(canvas);
            }

        }

        /**
         * Integer division: progress 25 gives level 2, and any progress below 10 gives level 0.
         */
        public Bitmap applyBlur(Bitmap bmp,int progress)
        {

            BitmapFilterRunner runner = new BitmapFilterRunner(bmp);
            runner.applyFilter(progress/10);
            return runner.getResult();
        }

        ClockEngine() {

            // Sets the "c" counter read by onVisibilityChanged back to 1 whenever an engine is
            // built, giving each new engine a fresh allowance of reloads.
            getSharedPreferences("cc", MODE_PRIVATE).edit().putString("c", "1").apply();

            gestureDetector = new GestureDetector(getApplicationContext(), new TapListener());

            // Created without a looper argument, the handler runs its messages on the thread that
            // constructs the engine, so every frame is drawn there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        drawFrame();
                        if (isVisible()) {
                            // schedule the next frame on the next full second
                            long interval = TimeUnit.SECONDS.toMillis(1);
                            // Aligns frames to the wall clock: at 12:00:00.300 the remainder is
                            // 300, so the next frame comes 700 ms later at 12:00:01.000. When
                            // hidden, no message is sent and the loop stops until
                            // onVisibilityChanged sends message 0 again.
                            handler.sendEmptyMessageDelayed(0, interval - System.currentTimeMillis() % interval);

                        }
                    }
                }
            };
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every touch also goes to the detector, so TapListener sees the gestures.
            gestureDetector.onTouchEvent(event);
        }

        //DRAW TICKS
        private void drawTicks(Canvas canvas) {
            Matrix matrix = new Matrix();
            // Both offsets at -1 place the face at MainActivity.screenWidth and
            // MainActivity.screenHeight minus the tick bitmap's width and height.
            if(offsetX == -1 && offsetY == -1)
            {
                matrix.setTranslate(MainActivity.screenWidth - ticks.getWidth(), MainActivity.screenHeight - ticks.getHeight());
            }else {
                matrix.setTranslate(offsetX, offsetY);
            }

            // The user image goes under the ticks with the same matrix; loadBitmaps sizes both
            // alike so they line up. A predefined clock (type 1) loads none.
            if (userImage != null)
                canvas.drawBitmap(userImage, matrix, paint);

            canvas.drawBitmap(ticks, matrix, paint);




        }

        //DRAW HANDS
        @SuppressLint("WrongConstant")
        private void drawHands(Canvas canvas) {
            float hour, minute, seconds;
            // A fresh Calendar each frame reads the current local time.
            Calendar calendar = Calendar.getInstance();
            Matrix matrix = new Matrix();
            // Calendar.HOUR runs 0 to 11, giving 30 degrees per hour plus half a degree per
            // minute: at 3:30 the hour hand sits at 3*30 + 30*0.5 = 105 degrees.
            hour = (calendar.get(Calendar.HOUR) * 30) + (calendar.get(Calendar.MINUTE) * 0.5f);
            // Rotating about the bitmap's own centre first and then translating puts that centre
            // on centerX, centerY; swapping the two steps would swing the hand around the wrong
            // point.
            matrix.postRotate(hour % 360, hourHand.getWidth() / 2, hourHand.getHeight() / 2);
            matrix.postTranslate(centerX - (hourHand.getWidth() / 2), centerY - (hourHand.getHeight() / 2));
            canvas.drawBitmap(hourHand, matrix, paint);
            matrix = new Matrix();
            // Six degrees per minute, and below per second: 45 minutes gives 270 degrees. Seconds
            // are not added, so the minute hand moves in whole-minute steps.
            minute = calendar.get(Calendar.MINUTE) * 6;
            matrix.postRotate(minute % 360, minuteHand.getWidth() / 2, minuteHand.getHeight() / 2);
            matrix.postTranslate(centerX - (minuteHand.getWidth() / 2), centerY - (minuteHand.getHeight() / 2));
            canvas.drawBitmap(minuteHand, matrix, paint);
            matrix = new Matrix();
            seconds = calendar.get(Calendar.SECOND) * 6;
            matrix.postRotate(seconds % 360, secondHand.getWidth() / 2, secondHand.getHeight() / 2);
            matrix.postTranslate(centerX - (secondHand.getWidth() / 2), centerY - (secondHand.getHeight() / 2));
            canvas.drawBitmap(secondHand, matrix, paint);

        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            // The counter is stored as a string under "c" in the "cc" preferences, so every engine
            // shares it.
            int loadCount = Integer.parseInt(getSharedPreferences("cc", MODE_PRIVATE).getString("c", "1"));
            Log.e("COUNT",String.valueOf(loadCount));
            if (visible) {


                // Bitmaps reload only while the counter is below 4. Starting from 1, that allows
                // three reloads (at counts 1, 2 and 3). After that, becoming visible just resumes
                // drawing with the bitmaps already held.
                if (loadCount < 4) {
                    try {
                        loadBitmaps();
                        loadCount++;
                        getSharedPreferences("cc", MODE_PRIVATE).edit().putString("c", String.valueOf(loadCount)).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a failed load, pending frames are cancelled and none is scheduled, so
                        // drawing stays stopped until the next visibility change.
                        handler.removeMessages(0);
                        return;
                    }
                    catch(OutOfMemoryError e)
                    {
                        e.printStackTrace();
                        handler.removeMessages(0);
                        return;
                    }

                }


                // Draws at once; handleMessage then keeps rescheduling while visible.
                handler.sendEmptyMessage(0);

            } else {
                // When hidden, the pending frame is cancelled so nothing draws.
                handler.removeMessages(0);
            }
        }


        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("TAG", "SURFACE CHANGE");
            screenWidth = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_WIDTH", 1);
            screenHeight = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("SCREEN_HEIGHT", 1);
            // The paint is made here, before loadBitmaps and drawFrame, which draw every bitmap
            // with it. Filtering and anti-aliasing smooth the scaled and rotated bitmaps.
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // Load and draw failures, including out-of-memory, are logged and swallowed, leaving
            // the surface undrawn; the frame loop is started only from onVisibilityChanged.
            try {
                loadBitmaps();
                drawFrame();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.e("TAG", "SURFACE CREATE");
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Cancels the pending frame so drawFrame is not called for a surface that is gone.
            handler.removeMessages(0);
            Log.e("TAG", "SURFACE DESTROY");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Frames stop before the bitmaps are recycled, so a queued frame cannot draw a
            // recycled bitmap.
            handler.removeMessages(0);
            recycleBitmaps();
            Log.e("TAG", "DESTROY");
        }

        void loadBitmaps() {
            Log.e("SET", "BITMAPS");
            // A "type" of 1 selects a predefined clock whose parts all share one number: h 3 loads
            // bg3, ticks_c3, hour_3, min_3 and sec_3. Any other value builds a custom clock from
            // separately chosen parts.
            if (Integer.parseInt(getSharedPreferences("activity", MODE_PRIVATE).getString("type", "0")) == 1) {
                int h = Integer.parseInt(getSharedPreferences("predefinedClock", MODE_PRIVATE).getString("pClock", "0"));
                backgroundsrc = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + h, "drawable", getPackageName()));
                ticks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + h, "drawable", getPackageName()));
                hourHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hour_" + h, "drawable", getPackageName()));
                minuteHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("min_" + h, "drawable", getPackageName()));
                secondHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sec_" + h, "drawable", getPackageName()));
                applyWidgets(h);
            } else {
                int background = Integer.parseInt(getSharedPreferences("previewBG", Context.MODE_PRIVATE).getString("BG", "2"));
                int ticks = Integer.parseInt(getSharedPreferences("previewTicks", Context.MODE_PRIVATE).getString("ticks", "1"));
                int hands = Integer.parseInt(getSharedPreferences("previewHands", Context.MODE_PRIVATE).getString("hands", "1"));
                int widget = Integer.parseInt(getSharedPreferences("previewWidgets", Context.MODE_PRIVATE).getString("widgets", "1"));

                int filterPosition = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1);

                // The defaults pick background 2 (watch_bg_2 at index 1), ticks 1 and hands 1.
                int wallpaper=background-1;
                if(background>10)
                {
                    backgroundsrc = BitmapHolder.bitmap;
                }
                else {
                    backgroundsrc = BitmapFactory.decodeResource(getResources(),backgroundResIds[wallpaper]);
                }
                this.ticks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
                hourHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hour_" + hands, "drawable", getPackageName()));
                minuteHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("min_" + hands, "drawable", getPackageName()));
                secondHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sec_" + hands, "drawable", getPackageName()));

                // A filterPosition of -1 means no filter was picked, so the unfiltered saved image
                // path is read; otherwise the filtered one is.
                if (filterPosition != -1)
                    userImage = BitmapFactory.decodeFile(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage"));
                else
                    userImage = BitmapFactory.decodeFile(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage"));

                // Matches the tick bitmap's size before the scaling below, so both scale together.
                // Without a readable saved image there is none to draw.
                if (userImage != null)
                    userImage = Bitmap.createScaledBitmap(userImage,this.ticks.getWidth(),this.ticks.getHeight(),true);

                applyWidgets(widget);




            }
            // The scale value only gates resizing. If it is exactly 1.0 (for example a 1080x1920
            // background on a 1080x1920 screen), every bitmap keeps its decoded size; any other
            // value resizes them below.
            float scaleFactor = computeScale(backgroundsrc.getWidth(),backgroundsrc.getHeight(),screenWidth, screenHeight);

            if(scaleFactor != 1.0f)
            {

                clockSize = getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("speed", defaultClockSize);

                // Clock size 0 keeps face parts at their own size and only sizes the background to
                // MainActivity.screenWidth by MainActivity.screenHeight. Otherwise the clock size
                // is the side length: 600 makes every face part 600x600.
                if (clockSize == 0) {
                    backgroundsrc = Bitmap.createScaledBitmap(backgroundsrc, MainActivity.screenWidth, MainActivity.screenHeight, true);

                    ticks = Bitmap.createScaledBitmap(ticks, ticks.getWidth(), ticks.getHeight(), true);

                    hourHand = Bitmap.createScaledBitmap(hourHand, hourHand.getWidth(), hourHand.getHeight(), true);

                    minuteHand = Bitmap.createScaledBitmap(minuteHand, minuteHand.getWidth(), minuteHand.getHeight(), true);

                    secondHand = Bitmap.createScaledBitmap(secondHand, secondHand.getWidth(), secondHand.getHeight(), true);

                    if (userImage != null)
                        userImage = Bitmap.createScaledBitmap(userImage,userImage.getWidth(),userImage.getHeight(),true);



                } else {

                    backgroundsrc = Bitmap.createScaledBitmap(backgroundsrc, MainActivity.screenWidth, MainActivity.screenHeight, true);
                    ticks = Bitmap.createScaledBitmap(ticks, clockSize, clockSize, true);
                    hourHand = Bitmap.createScaledBitmap(hourHand, clockSize, clockSize, true);
                    minuteHand = Bitmap.createScaledBitmap(minuteHand, clockSize, clockSize, true);
                    secondHand = Bitmap.createScaledBitmap(secondHand, clockSize, clockSize, true);
                    if (userImage != null)
                        userImage = Bitmap.createScaledBitmap(userImage,clockSize,clockSize,true);

                }
            }

            // Face parts are square, so the ticks width serves as the face side: a 600 px face on
            // a 1080x1920 screen centres at offset (240, 660), with hands turning about (540,
            // 960).
            faceSize = ticks.getWidth();

            if (Integer.parseInt(getSharedPreferences("activity", MODE_PRIVATE).getString("type", "0")) == 1) {
                Log.e("hello", "activity");
                offsetX = (screenWidth / 2) - (faceSize / 2);
                offsetY = (screenHeight / 2) - (faceSize / 2);
                centerX = (faceSize / 2) + offsetX;
                centerY = (faceSize / 2) + offsetY;
            } else {
                // If X and Y were never saved, the face falls back to the same centred position a
                // predefined clock gets.
                offsetX = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (screenWidth / 2) - (faceSize / 2));
                offsetY = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", (screenHeight / 2) - (faceSize / 2));
                centerX = (faceSize / 2) + offsetX;
                centerY = (faceSize / 2) + offsetY;
            }
        }

        private float computeScale(int srcWidth, int srcHeight, int containerWidth, int containerHeight) {
            float scale;
            // If the source is at least the container size on both sides, or at most on both, the
            // larger ratio wins. A 720x1280 source in 1080x1920 gives max(1.5, 1.5) = 1.5. If only
            // one side overflows, the other side's ratio is used: 1200x1000 into 1080x1920 gives
            // 1920/1000 = 1.92.
            if (srcWidth >= containerWidth && srcHeight >= containerHeight) {
                scale = Math.max(
                        (float) containerWidth / (float) srcWidth,
                        (float) containerHeight / (float) srcHeight);
            } else if (srcWidth <= containerWidth && srcHeight <= containerHeight) {
                scale = Math.max(
                        (float) containerWidth / (float) srcWidth,
                        (float) containerHeight / (float) srcHeight);
            } else if (srcWidth > containerWidth && srcHeight <= containerHeight) {
                scale = (float) containerHeight / (float) srcHeight;
            } else if (srcHeight > containerHeight && srcWidth <= containerWidth) {
                scale = (float) containerWidth / (float) srcWidth;
            } else {
                scale = 1f;
            }
            return scale;
        }

        private void applyWidgets(int widget) {

        }

        private void recycleBitmaps() {
            // Each recycled bitmap is nulled, so the null checks here and in drawTicks skip it
            // later.
            if (ticks != null) {
                ticks.recycle();
                ticks = null;
            }
            if (hourHand != null) {
                hourHand.recycle();
                hourHand = null;
            }
            if (minuteHand != null) {
                minuteHand.recycle();
                minuteHand = null;
            }
            if (secondHand != null) {
                secondHand.recycle();
                secondHand = null;
            }

            if (backgroundsrc != null) {
                // A custom background already at screen size is BitmapHolder.bitmap itself, which
                // the screens and later engines still use.
                if (backgroundsrc != BitmapHolder.bitmap)
                    backgroundsrc.recycle();
                backgroundsrc = null;

            }
            if (userImage != null) {
                userImage.recycle();
                userImage = null;

            }

        }


        class TapListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Double taps are only logged; they do not change the clock.
                Log.d("Double Tap", "Tapped at: (" + event.getX() + "," + event.getY() + ")");
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }
        }

    }

}
