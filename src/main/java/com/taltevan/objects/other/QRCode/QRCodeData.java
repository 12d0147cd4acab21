/*
 * Turns scanned QR text into a typed QRCodeData. On first use a shared analyzer is built from
 * seven rules whose regexes are joined with "|" into one case-insensitive pattern. analyze finds
 * each substring that pattern matches and offers it to the rules in order. The first rule whose
 * own pattern matches and whose parseMatch returns non-null supplies the result. Each rule sets a
 * type code from 0 to 6 and fills one payload: a token, a single id, the matched content, a
 * company id, or a qr id with a title.
 */
package com.taltevan.objects.other.QRCode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeData {
    private String singleId;
    private String title;
    private String qrId;
    private String token;
    private String content;
    /**
     * Stays -1 unless the invite rule parses a company id; QRCodeDataHandler rejects a negative id
     * for type 4.
     */
    private int companyId = -1;
    /**
     * Type code set by the matching rule, 0 to 6; it decides which payload field is filled.
     */
    private int type;
    private static QRCodeAnalyzer analyzer;

    /**
     * Group 1 is the host, group 2 the path word single or group, and group 3 an id of one to nine
     * digits; only the single form yields a result.
     */
    private static final String SINGLE_URL_REGEX = String.format(
            "https?://(%s|%s|%s)/(%s|%s)/(\\d{1,9})",
            "chatapp\\.example",
            "203\\.0\\.113\\.10:8096",
            "10\\.161\\.40\\.60:8400",
            "single",
            "group");

    private QRCodeData(int i) {
        this.type = i;
    }

    private QRCodeData(int i, String string) {
        this.type = i;
        this.token = string;
    }

    private QRCodeData(int i, int companyId) {
        this.type = i;
        this.companyId = companyId;
    }

    /**
     * Returns null when no rule accepts any candidate, e.g. plain text with no recognised URL.
     */
    @Nullable
    public static QRCodeData analyze(String string) {
        initAnalyzer();
        return analyzer.analyze(string);
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getSingleId() {
        return singleId;
    }

    private void setSingleId(String singleId) {
        this.singleId = singleId;
    }

    private static class QRCodeAnalyzer {
        /**
         * Alternation of every rule regex. It only locates candidates, and each rule rematches a
         * candidate with its own pattern, so a rule's group numbers start at 1 again.
         */
        private final Pattern urlPattern;
        private final List<UrlRule> rules;

        private QRCodeAnalyzer(String regex, List<UrlRule> rules) {
            this.urlPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            this.rules = rules;
        }

        @Nullable
        private QRCodeData analyze(String string) {
            TaltevanLog.verbose("hjw QRCodeAnalysis analyse  url="+string);
            Matcher matcher = this.urlPattern.matcher(string);
            // Tries candidates in input order. A candidate no rule accepts, such as ".../group/42"
            // (the single rule's parseMatch returns null), does not end the search, so a later URL
            // in the same text can still match.
            while (matcher.find()) {
                String url = matcher.group();
                TaltevanLog.verbose("hjw QRCodeAnalysis analyse  tmp="+url);
                for (UrlRule rule : rules) {
                    QRCodeData result = rule.match(url);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        }
    }

    /**
     * One URL form: match applies regex to a candidate and hands the matcher to parseMatch, which
     * builds the result or returns null so the next rule can try.
     */
    abstract static class UrlRule {
        final String regex;
        /**
         * Compiled on the first call to match and reused afterwards.
         */
        Pattern compiledPattern;

        UrlRule(String regex) {
            this.regex = regex;
        }

        @Nullable
        QRCodeData match(String url) {
            if (compiledPattern == null) {
                compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            }
            Matcher matcher = compiledPattern.matcher(url);
            // Uses find, so the rule's pattern may sit anywhere inside the candidate.
            if (!matcher.find()) {
                return null;
            }
            return parseMatch(matcher);
        }

        @Nullable
        abstract QRCodeData parseMatch(Matcher matcher);
    }

    public static class Builder {
        /**
         * Keyed by regex; the keys form the combined pattern and the values become the rule list
         * the analyzer walks.
         */
        final IndexedMap<String, UrlRule> rulesByRegex = new IndexedMap<>();

        Builder addRule(@NonNull UrlRule rule) {
            rulesByRegex.put(rule.regex, rule);
            return this;
        }

        QRCodeAnalyzer build() {
            return new QRCodeAnalyzer(TextUtils.join("|", rulesByRegex.keys()), rulesByRegex.values());
        }
    }

    private static void initAnalyzer() {
        // The first analyze call compiles the combined pattern; later calls reuse it.
        if (analyzer == null) {
            analyzer = new Builder()
                    .addRule(new UrlRule("https?://(" + "chatapp\\.example|203\\.0\\.113\\.10:8096|10\\.161\\.40\\.60:8400" + ")/clientlogin/(\\w{1,64})") {
                        // Group 2 is the token of 1 to 64 word characters after /clientlogin/;
                        // result type 0.
                        @Override
                        QRCodeData parseMatch(Matcher matcher) {
                            if (matcher.groupCount() >= 2) {
                                return new QRCodeData(0, matcher.group(2));
                            }
                            return null;
                        }
                    })
                    .addRule(new UrlRule("https?://(" + "chatapp\\.example|203\\.0\\.113\\.10:8096|10\\.161\\.40\\.60:8400" + ")/api/function\\.html\\?act=AuthLogin&token=(\\w{1,64})") {
                        // Same hosts, but the token comes from the AuthLogin query; result type 1.
                        @Override
                        QRCodeData parseMatch(Matcher matcher) {
                            if (matcher.groupCount() >= 2) {
                                return new QRCodeData(1, matcher.group(2));
                            }
                            return null;
                        }
                    })
                    .addRule(new UrlRule(SINGLE_URL_REGEX) {
                        @Override
                        QRCodeData parseMatch(Matcher matcher) {
                            QRCodeData qrCodeData = null;
                            // For ".../single/123" this returns type 2 with single id "123"; for
                            // ".../group/123" it returns null.
                            if (matcher.groupCount() >= 3) {
                                final String urlType = matcher.group(2);
                                final String id = matcher.group(3);
                                if (urlType.equalsIgnoreCase("single")) {
                                    qrCodeData = new QRCodeData(2);
                                    qrCodeData.setSingleId(id);
                                }
                            }
                            return qrCodeData;
                        }
                    })
                    .addRule(new UrlRule("chat\\.example/group/[a-zA-Z0-9]{6,15}") {
                        // No scheme and no groups: the whole match, e.g.
                        // "chat.example/group/abc123", becomes the content of a type 3 result; the
                        // code must be 6 to 15 letters or digits.
                        @Override
                        @Nullable
                        QRCodeData parseMatch(Matcher matcher) {
                            QRCodeData ret = new QRCodeData(3);
                            ret.setContent(matcher.group());
                            return ret;
                        }
                    })
                    .addRule(new UrlRule("chat\\.example/channel/[a-zA-Z0-9]{6,15}") {
                        @Override
                        @Nullable
                        QRCodeData parseMatch(Matcher matcher) {
                            QRCodeData ret = new QRCodeData(6);
                            ret.setContent(matcher.group());
                            return ret;
                        }
                    })
                    .addRule(new UrlRule("https?://(" + "chatapp\\.example|203\\.0\\.113\\.10:8096|10\\.161\\.40\\.60:8400" + ")/invite\\.html\\S+company_id=(\\d{1,9})") {
                        // \S+ allows any query text before company_id, so
                        // ".../invite.html?a=1&company_id=42" gives type 4 with company id 42; -1
                        // is passed to parseInt as its second argument, the value the handler
                        // rejects.
                        @Override
                        QRCodeData parseMatch(Matcher matcher) {
                            if (matcher.groupCount() >= 2) {
                                return new QRCodeData(4, ArrayUtil.parseInt(matcher.group(2), -1));
                            }
                            return null;
                        }
                    })
                    .addRule(new UrlRule("https?://(" + "login\\.portal\\.example|203\\.0\\.113\\.20:9001|10\\.161\\.40\\.60:9001" + ")/qrlogin\\?qrid=(\\w{1,64})&title=(\\w{1,64})") {
                        // qrid must be followed directly by &title; group 2 fills qrId, group 3
                        // fills title, and the result is type 5.
                        @Nullable
                        @Override
                        QRCodeData parseMatch(Matcher matcher) {
                            QRCodeData qrCodeData = null;
                            TaltevanLog.wtf("debugTest", "QRCodeData,realAnalyse, " + matcher.groupCount());
                            if (matcher.groupCount() >= 3) {
                                qrCodeData = new QRCodeData(5);
                                qrCodeData.qrId = matcher.group(2);
                                qrCodeData.title = matcher.group(3);
                                TaltevanLog.wtf("debugTest", "QRCodeData,realAnalyse, " + qrCodeData.qrId + " , " + qrCodeData.title);
                            }
                            return qrCodeData;
                        }
                    })
                    .build();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static String toSingleUrl(String singleId) {
        return "http://chatapp.example/single/" + singleId;
    }

    public String getTitle() {
        return title;
    }

    public String getQrId() {
        return qrId;
    }
}
