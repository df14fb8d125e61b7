// Full View: the "Full View" link (#plainView) hides everything but the content, "Exit Full View"
// (#normalView) brings it back; Alt+F11 toggles between the two.

function ntc_setPlainView(plain) {
    if (plain) {
        document.body.classList.add("plainView");
    } else {
        document.body.classList.remove("plainView");
    }
}

window.addEventListener("DOMContentLoaded", function() {
    document.getElementById("plainView").onclick = function() { ntc_setPlainView(true); return false; };
    document.getElementById("normalView").onclick = function() { ntc_setPlainView(false); return false; };
});

window.addEventListener("keydown", function(event) {
    if (event.altKey && event.key == "F11") {
        ntc_setPlainView(!document.body.classList.contains("plainView"));
        event.preventDefault();
    }
});
