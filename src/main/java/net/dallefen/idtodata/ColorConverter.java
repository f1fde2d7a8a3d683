/*
 * Converts colours between sRGB and CMYK by going through CIE XYZ, using two ICC colour spaces:
 * one built from the platform sRGB profile and one loaded from a bundled CMYK profile. The public
 * helpers take 0-255 RGB or 0-100 CMYK, scale the values to the 0-1 range the colour spaces
 * expect, and scale the results back. Pure black and pure white skip the profiles. Letter-tagged
 * colour strings are parsed into numeric arrays.
 */
package net.dallefen.idtodata;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 色変換サポートクラス
 */
public class ColorConverter {

    private static final ColorSpace sRGBCs = new ICC_ColorSpace(ICC_Profile.getInstance(ColorSpace.CS_sRGB));

    /**
     * Loaded from an ICC profile resource beside this class. If reading fails, the error is logged
     * and the field stays null.
     */
    private static final ColorSpace cmykCs = createCmykSpace();

    /**
     * CMYK色空間の作成。
     * @return CMYK色空間
     */
    private static ColorSpace createCmykSpace() {
        try {
            // Try-with-resources closes the stream once the profile has been read.
            try (InputStream is = ColorConverter.class.getResourceAsStream("resources/JapanColor2001Coated.icc")) {
                return new ICC_ColorSpace(ICC_Profile.getInstance(is));
            }
        } catch (IOException ex) {
            Logger.getLogger(ColorConverter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returned directly, not copied, by rgb255ToCmyk for pure black, on the 0-100 scale.
     */
    private static final float[] CMYK_BLACK = new float[] {
        0, 0, 0, 100
    };

    private static final float[] CMYK_WHITE = new float[] {
        0, 0, 0, 0
    };

    /**
     * RGB(各要素255最大)の色をCMYK(各要素は全て100最大)の値に変更する
     * @param rgb RGB色要素
     * @return CMYK(各要素は100最大)値を返す
     */
    public static float[] rgb255ToCmyk(short... rgb) {
        // Pure black and pure white skip the profile round trip, so they map to exactly K100 and
        // to all zeros.
        if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0) {
            return CMYK_BLACK;
        }
        if (rgb[0] == 255 && rgb[1] == 255 && rgb[2] == 255) {
            return CMYK_WHITE;
        }
        // Example: (255, 0, 0) becomes (1.0, 0.0, 0.0) and is converted through the profiles; each
        // resulting 0-1 component is then multiplied by 100.
        float r = rgb[0] / 255.0f;
        float g = rgb[1] / 255.0f;
        float b = rgb[2] / 255.0f;
        float[] cmyk = rgbToCmyk(r, g, b);
        cmyk[0] = cmyk[0] * 100;
        cmyk[1] = cmyk[1] * 100;
        cmyk[2] = cmyk[2] * 100;
        cmyk[3] = cmyk[3] * 100;
        return cmyk;
    }
    
    /**
     * CMYK(各要素100最大)でtint値を指定する
     * @param cmyk CMYK色要素
     * @param tint tint(透明度)指定(0～100)
     * @return RGB色
     */
    public static Color cmykToRgbColor(int[] cmyk, double tint) {
        // A negative tint means no tint was given and is treated as full strength.
        if (tint < 0) {
            tint = 100;
        }
        int[] tintedCmyk = new int[4];
        // Each component is scaled and truncated to int. For example, {0, 100, 100, 0} at tint 50
        // gives {0, 50, 50, 0}, and a 33 at tint 50 gives 16.
        for (int i = 0; i < cmyk.length; i++) {
            tintedCmyk[i] = (int)(cmyk[i] * (tint / 100.0d));
        }
        return cmykToRgbColor(tintedCmyk);
    }
    
    /**
     * CMYK(各要素100最大)の色でAWTライブラリのColorオブジェクトに変換する<br>
     * @param cmyk CMYK(各要素は100最大)値
     * @return CMYK色に対応したColorオブジェクト
     */
    public static Color cmykToRgbColor(int... cmyk) {
        // All zeros and K-only 100 return the exact AWT constants instead of a profile-derived
        // approximation.
        if (cmyk[0] == 0 && cmyk[1] == 0 && cmyk[2] == 0 && cmyk[3] == 0) {
            return Color.WHITE;
        }
        if (cmyk[0] == 0 && cmyk[1] == 0 && cmyk[2] == 0 && cmyk[3] == 100) {
            return Color.BLACK;
        }
        // Dividing by 100 gives the 0-1 range the CMYK colour space uses; the 0-1 RGB floats it
        // returns go straight into the float Color constructor.
        float c = cmyk[0] / 100f;
        float m = cmyk[1] / 100f;
        float y = cmyk[2] / 100f;
        float k = cmyk[3] / 100f;
        float[] rgb = cmykToRgb(c, m, y, k);
        return new Color(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * RGBからCMYKに変換する
     * @param rgb RGB値
     * @return CMYK値
     */
    public static float[] rgbToCmyk(float... rgb) {
        // Requires exactly three components in the 0-1 range; the conversion goes from sRGB to CIE
        // XYZ and then into the CMYK space.
        if (rgb.length != 3) {
            throw new IllegalArgumentException();
        }
        float[] ciexyzColor = sRGBCs.toCIEXYZ(rgb);
        return cmykCs.fromCIEXYZ(ciexyzColor);
    }

    /**
     * CMYKからRGBに変換する
     * @param cmyk CMYK値
     * @return RGB値
     */
    public static float[] cmykToRgb(float... cmyk) {
        // Requires exactly four components in the 0-1 range; the conversion goes from the CMYK
        // space to CIE XYZ and then into sRGB.
        if (cmyk.length != 4) {
            throw new IllegalArgumentException();
        }
        float[] ciexyzColor = cmykCs.toCIEXYZ(cmyk);
        return sRGBCs.fromCIEXYZ(ciexyzColor);
    }
    
    /**
     * RRRGGGBBB形式でのRGB色指定文字列をshort型配列のRGB値に変換する
     * @param rgb R(0-255),G(0-255),B(0-255)文字列
     * @return short型のrgb配列(R,G,B)
     */
    public static short[] parseRGB(String rgb) {
        // Scans left to right. R, G or B stores any digits collected so far into the current slot,
        // then selects the slot for the digits that follow. Digits before any letter go to R,
        // other characters are ignored, and missing components stay 0. Example: "R12G34B56" gives
        // {12, 34, 56}.
        short[] rgbValue = new short[] {0,0,0};
        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rgb.length(); i++) {
            char c = rgb.charAt(i);
            if (c == 'R') {
                if (0 < sb.length()) {
                    rgbValue[index] = Short.parseShort(sb.toString());
                }
                sb.setLength(0);
                index = 0;
            } else if (c == 'G') {
                if (0 < sb.length()) {
                    rgbValue[index] = Short.parseShort(sb.toString());
                }
                sb.setLength(0);
                index = 1;
            } else if (c == 'B') {
                if (0 < sb.length()) {
                    rgbValue[index] = Short.parseShort(sb.toString());
                }
                sb.setLength(0);
                index = 2;
            } else if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        // Stores the digits that follow the last letter.
        if (0 < sb.length()) {
            rgbValue[index] = Short.parseShort(sb.toString());
        }
        return rgbValue;
    }
    
    /**
     * CMYKでのCMYK色指定文字列をfloat型配列のCMYK値に変換する
     * @param cmyk C(0-100),M(0-100),Y(0-100),K(0-100)文字列
     * @return float型のcmyk配列(C,M,Y,K)
     */
    public static float[] parseCMYK(String cmyk) {
        // Defaults to black, so an empty string gives {0, 0, 0, 100}, and a string without K, such
        // as "C0M100Y100", keeps K at 100.
        float[] cmykValue = new float[] {0,0,0,100};
        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cmyk.length(); i++) {
            char c = cmyk.charAt(i);
            if (c == 'C') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 0;
            } else if (c == 'M') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 1;
            } else  if (c == 'Y') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 2;
            } else  if (c == 'K') {
                if (0 < sb.length()) {
                    cmykValue[index] = Float.parseFloat(sb.toString());
                }
                sb.setLength(0);
                index = 3;
            } else if (Character.isDigit(c) || c == '.') {
                sb.append(c);
            }
        }
        if (0 < sb.length()) {
            cmykValue[index] = Float.parseFloat(sb.toString());
        }
        return cmykValue;
    }
    
    /**
     * Prints the RGB components produced for C0 M100 Y100 K0.
     */
    public static void main(String ... args) {
        Color rgbColor = cmykToRgbColor(0, 100, 100, 0);
        System.out.println(rgbColor.getRed());
        System.out.println(rgbColor.getGreen());
        System.out.println(rgbColor.getBlue());
    }
    
}
