/*
 * Tags on a photo : a circle around each person, drawn on #glass, an empty div laid over #photo.
 * x, y and radius are in the photo's own pixels (the server crops the source image with them),
 * and are scaled to the size the photo is shown at.
 *
 * The page calls addSIP for each tag, then showTags. When editable, a circle is dragged to move it,
 * and dragged with Shift held (or the mouse wheel turned over it) to resize it. Each change is
 * written to the form fields x_<sipID>, y_<sipID> and r_<sipID>; the new tag made by newSIP()
 * writes newX, newY and newRadius.
 */

var tags = [];
var tagsWebPath = "";
var tagsEditable = false;
var newTag = null;

function addSIP(sipID, subjectID, x, y, radius, name) {
    tags.push({ sipID: sipID, subjectID: subjectID, x: x, y: y, radius: radius, name: name });
}

function photoScale() {
    var photo = document.getElementById("photo");
    return photo.naturalWidth ? photo.clientWidth / photo.naturalWidth : 1;
}

function layoutGlass() {
    var photo = document.getElementById("photo");
    var glass = document.getElementById("glass");
    photo.parentNode.style.position = "relative";
    glass.style.position = "absolute";
    glass.style.left = photo.offsetLeft + "px";
    glass.style.top = photo.offsetTop + "px";
    glass.style.width = photo.clientWidth + "px";
    glass.style.height = photo.clientHeight + "px";
    glass.style.zIndex = 1;
    for (var i = 0; i < tags.length; i++) {
        placeTag(tags[i]);
    }
    if (newTag != null) {
        placeTag(newTag);
    }
}

function placeTag(tag) {
    var scale = photoScale();
    var style = tag.element.style;
    style.left = ((tag.x - tag.radius) * scale) + "px";
    style.top = ((tag.y - tag.radius) * scale) + "px";
    style.width = (tag.radius * 2 * scale) + "px";
    style.height = (tag.radius * 2 * scale) + "px";
}

function storeTag(tag) {
    var names = tag.sipID == null ? ["newX", "newY", "newRadius"] : ["x_" + tag.sipID, "y_" + tag.sipID, "r_" + tag.sipID];
    var values = [tag.x, tag.y, tag.radius];
    for (var i = 0; i < names.length; i++) {
        var field = document.getElementById(names[i]);
        if (field != null) {
            field.value = Math.round(values[i]);
        }
    }
}

function createTag(tag) {
    var element = document.createElement(tagsEditable ? "div" : "a");
    element.className = "tag";
    element.title = tag.name;
    if (!tagsEditable && tag.subjectID != null) {
        element.href = tagsWebPath + "/subject/" + tag.subjectID + "#subject";
    }
    var style = element.style;
    style.position = "absolute";
    style.display = "block";
    style.boxSizing = "border-box";
    style.borderRadius = "50%";
    style.border = tag.sipID == null ? "3px dashed #ff0" : "3px solid rgba(255, 255, 255, 0.8)";
    style.cursor = tagsEditable ? "move" : "pointer";
    tag.element = element;
    placeTag(tag);
    document.getElementById("glass").appendChild(element);
    if (tagsEditable) {
        makeEditable(tag);
    }
}

function makeEditable(tag) {
    tag.element.addEventListener("mousedown", function(event) {
        event.preventDefault();
        var scale = photoScale();
        var startX = event.clientX;
        var startY = event.clientY;
        var fromX = tag.x;
        var fromY = tag.y;
        var resize = event.shiftKey;
        var box = document.getElementById("glass").getBoundingClientRect();

        function move(e) {
            if (resize) {
                var dx = (e.clientX - box.left) / scale - tag.x;
                var dy = (e.clientY - box.top) / scale - tag.y;
                tag.radius = Math.max(5, Math.sqrt(dx * dx + dy * dy));
            } else {
                tag.x = fromX + (e.clientX - startX) / scale;
                tag.y = fromY + (e.clientY - startY) / scale;
            }
            placeTag(tag);
            storeTag(tag);
        }
        function up() {
            document.removeEventListener("mousemove", move);
            document.removeEventListener("mouseup", up);
        }
        document.addEventListener("mousemove", move);
        document.addEventListener("mouseup", up);
    });

    tag.element.addEventListener("wheel", function(event) {
        event.preventDefault();
        tag.radius = Math.max(5, tag.radius * (event.deltaY < 0 ? 1.1 : 0.9));
        placeTag(tag);
        storeTag(tag);
    });
}

function showTags(webPath, editable) {
    tagsWebPath = webPath;
    tagsEditable = editable;
    for (var i = 0; i < tags.length; i++) {
        createTag(tags[i]);
    }
    layoutGlass();
    window.addEventListener("resize", layoutGlass);
}

/*
 * Puts a circle for a new tag in the middle of the photo. Only one new tag is made per save.
 */
function newSIP() {
    if (newTag == null) {
        var photo = document.getElementById("photo");
        var width = photo.naturalWidth || photo.clientWidth;
        var height = photo.naturalHeight || photo.clientHeight;
        newTag = { sipID: null, subjectID: null, x: width / 2, y: height / 2, radius: Math.min(width, height) / 8, name: "New tag" };
        createTag(newTag);
        storeTag(newTag);
    }
}
