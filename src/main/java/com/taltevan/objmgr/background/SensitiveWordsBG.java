/*
 * Keeps a table of sensitive words and checks text against them with one compiled regular
 * expression. addWord and removeWord queue lowercased words, and commit writes the queues to the
 * table and rebuilds the pattern through reloadWords. containsSensitive builds the pattern lazily
 * if none exists and looks for any stored word in the lowercased text.
 */
package com.taltevan.objmgr.background;

import android.database.Cursor;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveWordsBG extends BackgroundMgr {

    /**
     * Queued words for the next commit, created on first use and set back to null after each
     * commit.
     */
    private ArrayList<String> wordsToAdd;
    private ArrayList<String> wordsToRemove;
    private Pattern wordPattern;

    public SensitiveWordsBG(CoService service) {
        super(service);
    }

    public void addWord(String word) {
        if (wordsToAdd == null) {
            wordsToAdd = new ArrayList<String>();
        }
        wordsToAdd.add(word.toLowerCase());
    }

    public void removeWord(String word) {
        if (wordsToRemove == null) {
            wordsToRemove = new ArrayList<String>();
        }
        wordsToRemove.add(word.toLowerCase());
    }

    /**
     * Adds are written before removes, so a word queued for both in one commit ends up deleted;
     * action is stored with each added word.
     */
    public void commit(int action) {
        if ((wordsToAdd == null || wordsToAdd.size() == 0) && (wordsToRemove == null || wordsToRemove.size() == 0)) {
            return;
        }
        if (wordsToAdd != null) {
            for (int i = 0; i < wordsToAdd.size(); i++) {
                String word = wordsToAdd.get(i);
                m_service.getDataManager().getTagDb().insert(word, action);
            }
        }

        if (wordsToRemove != null) {
            for (int i = 0; i < wordsToRemove.size(); i++) {
                String word = wordsToRemove.get(i);
                m_service.getDataManager().getTagDb().delete(word);
            }
        }
        // Reset before the reload so a failing reload cannot leave the same queue to be written
        // twice.
        wordsToAdd = null;
        wordsToRemove = null;

        reloadWords();
    }

    @Override
    public void registerActivityMsgHandlers() {

    }

    /**
     * Rebuilds wordPattern from every stored word; words empty before or after stripping are
     * skipped.
     */
    private void reloadWords() {

        long time = System.currentTimeMillis();
        Cursor cursor = m_service.getDataManager().getTagDb().queryAll();
        int count = 0;
        if (cursor != null) {
            StringBuilder regex = new StringBuilder();
            regex.append("(");
            while (cursor.moveToNext()) {
                String word = cursor.getString(cursor.getColumnIndex("word"));
                if (!TextUtils.isEmpty(word)) {
                    word = word.replaceAll("(\\||\\{|\\^|\\?|\\[|\\.|\\(|\\)|\\+|\\*|\\$)", "");
                }
                if (!TextUtils.isEmpty(word)) {
                    regex.append(Pattern.quote(word)).append("|");
                    count++;
                }
            }
            cursor.close();
            // Words "foo" and "b+r" give an alternation of the quoted literals "foo" and "br". With
            // no words the pattern is null. A null
            // cursor leaves the previous pattern in place.
            if (count > 0) {
                regex.deleteCharAt(regex.length() - 1);
                regex.append(")");
                wordPattern = Pattern.compile(regex.toString());
            } else {
                wordPattern = null;
            }
        }
        AppLog.debug("SensitiveWordsBG handlerReadAllWords keywordsCount=" + count + ",time = " + (System.currentTimeMillis() - time));
    }

    /**
     * With no stored words the pattern stays null, so each call queries the table again and then
     * returns false.
     */
    public boolean containsSensitive(String text) {
        if (wordPattern == null) {
            reloadWords();
        }

        if (wordPattern == null) {
            return false;
        }

        long time = System.currentTimeMillis();
        // The words are stored lowercased, so the text is lowercased too. find matches anywhere in
        // the text.
        Matcher matcher = wordPattern.matcher(text.toLowerCase());
        AppLog.debug("SensitiveWordsBG checkSensitiveWord time = " + (System.currentTimeMillis() - time));
        // Any single occurrence of any word is enough for true.
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void clean() {
        // Drops queued changes that were never committed along with the pattern; the next check
        // rebuilds the pattern from the table.
        wordsToAdd = null;
        wordsToRemove = null;
        wordPattern = null;
    }
}
