if (window.MathJax) {
    MathJax.Hub.Queue(["Typeset", MathJax.Hub]);
}
