/*
 * Holds the HTML fragment that is shown as the welcome page whenever no lesson is on screen.
 */
package com.telmevel.gobyexample;

public class Constants {
    final protected static String DEFAULT_HTML = "<div style=\"position: absolute; top: 50%; height: 15em; text-align: center; margin-top: -15em;\">" +
            " <div style=\"margin-top: 5em;\">" +
            " <img style=\"display: block; width: 100%;\" src=\"file:///android_asset/img/golang.png\">" +
            " </div>" +
            " <h1 style=\"font-size: 2.6em; margin-top: 1em;\">Go by example</h1>" +
            " <div style=\"font-size: 1.2em; margin-top: 3em; margin-bottom: 3em; line-height: 1.6em;\">" +
            " To start learn Go by example, <br/>tap to menu icon (<img style=\"width: 1em; height: 1em; vertical-align: middle;\" src=\"file:///android_asset/img/menu.png\" />) on the top." +
            " </div>" +
            "</div>";
}
