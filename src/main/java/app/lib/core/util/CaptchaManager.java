/*
 * One shared instance makes 4-character codes from an alphabet without 0, 1, I, O, i, l and o, and
 * draws each one as a picture. getBitmap() replaces the stored code before drawing, so getCode()
 * matches only the latest picture. Every caller of getInstance() shares that one code.
 */
package app.lib.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Local picture captcha of the sign-up screen: each getBitmap() makes a new 4-character code and
 * draws it; getCode() gives the code of the last picture.
 */
public class CaptchaManager {

    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static CaptchaManager instance;

    private final Random random = new Random();
    /**
     * Stays empty until the first getBitmap(), so before that only "" matches.
     */
    private String code = "";

    public static synchronized CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            canvas.save();
            // Tilts each character by a random angle from -15 to 14 degrees about its own slot;
            // save/restore stops the rotation from carrying over to the next character.
            canvas.rotate(random.nextInt(30) - 15, 20 + i * 45, HEIGHT / 2f);
            // Characters start at x=15 and sit 45 px apart, so the fourth starts at 150 inside the
            // 200 px width; the baseline is 56 (0.7 × 80) with a text size of 48.
            canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * 45, HEIGHT * 0.7f, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Channels stay below 160, which keeps text and lines darker than the 238 grey background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
