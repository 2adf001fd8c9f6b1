package com.ei.tools;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class StringTools {

    /**
     * Parse a string to avoid that HTML ignores various characters
     * (tabulations, retours à la ligne), and wraps it in html/body tags
     * when they are missing.
     *
     * @param texte
     * @return the text ready to be displayed as HTML
     */
    public static String htmlParse(String texte) {
        // Null and blank input are returned unchanged, without wrapping.
        if (texte == null || texte.trim().equals("")) {
            return texte;
        }
        String content = texte;
        String contentLc = texte.toLowerCase();
        boolean html = false;
        // Matching is by substring on the lower-cased text, so "<p" also matches "<pre" or
        // "<param"; any hit leaves whitespace untouched.
        for (String tag : new String[]{"<html", "<head", "<body", "<div", "<p", "<span", "<a", "<img", "<table", "<ul", "<form", "<hr"
                , "<object", "<embed", "<iframe", "<frameset", "<frame", "<pre"}) {
            if (contentLc.contains(tag)) {
                html = true;
                break;
            }
        }
        if (!html) {
            // "\r\n" is replaced before the lone "\r" and "\n" so a Windows line break yields one
            // <br/>, not two.
            content = content.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
                    .replace("\r\n", "<br/>")
                    .replace("\r", "<br/>")
                    .replace("\n", "<br/>");
        }
        boolean hasHtml = contentLc.contains("<html");
        boolean hasBody = contentLc.contains("<body");
        // Text with <body but no <html only gets the outer html tags; text with <html is left as
        // is.
        if (!hasHtml && !hasBody) {
            content = "<html><body>" + content + "</body></html>";
        } else if (!hasHtml) {
            content = "<html>" + content + "</html>";
        }
        return content;
    }

}
