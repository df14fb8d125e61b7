// Ctrl+S (Cmd+S) presses the edit form's Save button.
document.addEventListener("keydown", function(event) {
    if ((event.ctrlKey || event.metaKey) && event.key == "s") {
        event.preventDefault();
        document.querySelector("#editForm input[name=save]").click();
    }
});
