/*
 * Holds a validated triple of locale, platform and contents code. The constructor checks each
 * string against a fixed private enum list, in the order locale, platform, code. It throws
 * IllegalArgumentException for the first value not found, so any Content that is built carries
 * only listed values. The fields are set only in the constructor and have getters but no setters.
 */
package jp.co.obraria.android.ls.round;

/**
 * コンテンツクラス
 */
public class Content {

    /**
     * 対象コンテンツユーザが利用しているlocale
     */
    private String mLocale;

    /**
     * 対象プラットフォーム
     */
    private String mPlatform;

    /**
     * 対象コンテンツ
     */
    private String mContentsCode;

    /**
     * コンテンツクラスコンストラクタ
     *
     * @param locale
     *            対象コンテンツユーザが利用しているlocale
     * @param platform
     *            対象プラットフォーム
     * @param contentsCode
     *            対象コンテンツ
     */
    public Content(String locale, String platform, String contentsCode) {
        // Matching is exact and case-sensitive: "jp" passes, "JP" fails. A null argument throws
        // NullPointerException from equals rather than IllegalArgumentException.
        if (Locales.isExistLocale(locale)) {
            mLocale = locale;
        } else {
            throw new IllegalArgumentException("入力したlocaleは存在しません: " + locale);
        }
        if (Platforms.isExistPlatform(platform)) {
            mPlatform = platform;
        } else {
            throw new IllegalArgumentException("入力したプラットフォームは存在しません: " + platform);
        }
        // Only membership in Codes is tested; length and case get no separate check.
        if (Codes.isExistContentsCode(contentsCode)) {
            mContentsCode = contentsCode;
        } else {
            throw new IllegalArgumentException(
                    "入力したコンテンツコードは使えないか、小文字かつ3文字の条件を満たしていません: " + contentsCode);
        }
    }

    public String getLocale() {
        return mLocale;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getContentsCode() {
        return mContentsCode;
    }

    private enum Locales {

        jp, us, cn, tw, kr;

        /**
         * 引数に渡したlocaleの判定
         *
         * @param locale
         *            利用地域の文字列
         * @return リストに存在すればtrue
         */
        private static boolean isExistLocale(String locale) {
            boolean isExist = false;
            // Linear scan over the enum constants; toString returns the constant name, so the
            // input must equal that name exactly.
            for (Locales l : Locales.values()) {
                if (locale.equals(l.toString())) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
    }

    private enum Platforms {

        gl, amz;

        /**
         * 引数に渡したプラットフォームの判定
         *
         * @param platform
         *            プラットフォームの文字列
         * @return リストに存在すればtrue
         */
        private static boolean isExistPlatform(String platform) {
            boolean isExist = false;
            // Same scan as for locales: only "gl" and "amz" match.
            for (Platforms p : Platforms.values()) {
                if (platform.equals(p.toString())) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
    }

    private enum Codes {

        rjs, bks, sgk, als, oqs, q2s, sbs, o2s, mag, vas, liv;

        /**
         * 引数に渡したコンテンツコードの判定
         *
         * @param code
         *            コンテンツコードの文字列
         * @return リストに存在すればtrue
         */
        private static boolean isExistContentsCode(String code) {
            boolean isExist = false;
            // Returns true at the first constant whose name equals code, for example "mag";
            // anything outside the eleven names returns false.
            for (Codes c : Codes.values()) {
                if (code.equals(c.toString())) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
    }

}
