// Highlights every <pre><code> block of the page with highlight.js (js/hljs.js).
hljs.highlightAll();
