// The map page (Maps.kt): one "map" object over either Google Maps (types 1-3) or MapBox (4-5).
// The URL's type, lat, lng and zoom parameters choose the map and where it starts.

var mapParams = new URLSearchParams(window.location.search);
var mapType = parseInt(mapParams.get("type")) || 1;
var mapStart = {
    lat: parseFloat(mapParams.get("lat")) || 51.5,
    lng: parseFloat(mapParams.get("lng")) || -0.12,
    zoom: parseFloat(mapParams.get("zoom")) || 10
};

var map = {
    provider: null,
    markerCount: 0,

    search: function(text) {
        map.geocode(text, function(results) {
            if (results.length == 1) {
                map.provider.goTo(results[0].lat, results[0].lng, 15);
            } else {
                showSearchResults(results);
            }
        });
    },

    // Lists every match, even a single one, instead of going straight to it.
    advancedSearch: function() {
        map.geocode(document.getElementById("address").value, showSearchResults);
        return false;
    },

    geocode: function(text, callback) {
        if (text == null || text.trim() == "") return;
        map.provider.geocode(text.trim(), callback);
    }
};

function googleMap_load() {
    var types = { 1: "roadmap", 2: "satellite", 3: "hybrid" };
    var gmap = new google.maps.Map(document.getElementById("mapDiv"), {
        center: { lat: mapStart.lat, lng: mapStart.lng },
        zoom: mapStart.zoom,
        mapTypeId: types[mapType] || "roadmap"
    });
    map.provider = {
        center: function() { var c = gmap.getCenter(); return { lat: c.lat(), lng: c.lng(), zoom: gmap.getZoom() }; },
        goTo: function(lat, lng, zoom) { gmap.setCenter({ lat: lat, lng: lng }); gmap.setZoom(zoom); },
        addMarker: function(lat, lng, label) { new google.maps.Marker({ position: { lat: lat, lng: lng }, map: gmap, label: label }); },
        geocode: function(text, callback) {
            new google.maps.Geocoder().geocode({ address: text }, function(results, status) {
                callback(status != "OK" ? [] : results.map(function(r) {
                    return { name: r.formatted_address, lat: r.geometry.location.lat(), lng: r.geometry.location.lng() };
                }));
            });
        }
    };
}

function mapBox_load(key) {
    mapboxgl.accessToken = key;
    var styles = { 4: "mapbox://styles/mapbox/streets-v11", 5: "mapbox://styles/mapbox/satellite-streets-v11" };
    var mbmap = new mapboxgl.Map({
        container: "mapDiv",
        style: styles[mapType] || styles[4],
        center: [mapStart.lng, mapStart.lat],
        zoom: mapStart.zoom
    });
    map.provider = {
        center: function() { var c = mbmap.getCenter(); return { lat: c.lat, lng: c.lng, zoom: mbmap.getZoom() }; },
        goTo: function(lat, lng, zoom) { mbmap.jumpTo({ center: [lng, lat], zoom: zoom }); },
        addMarker: function(lat, lng, label) { new mapboxgl.Marker().setLngLat([lng, lat]).setPopup(new mapboxgl.Popup().setText(label)).addTo(mbmap); },
        geocode: function(text, callback) {
            fetch("https://api.mapbox.com/geocoding/v5/mapbox.places/" + encodeURIComponent(text) + ".json?access_token=" + key)
                .then(function(response) { return response.json(); })
                .then(function(json) {
                    callback(json.features.map(function(f) {
                        return { name: f.place_name, lat: f.center[1], lng: f.center[0] };
                    }));
                });
        }
    };
}

// Shows the results in the #search popup, each a link that moves the map there; null hides it.
function showSearchResults(results) {
    var popup = document.getElementById("search");
    var content = document.getElementById("searchContent");
    content.innerHTML = "";
    if (results == null) {
        popup.style.display = "none";
        return;
    }
    if (results.length == 0) {
        content.textContent = "Nothing found";
    }
    results.forEach(function(result) {
        var a = document.createElement("a");
        a.href = "#";
        a.textContent = result.name;
        a.onclick = function() {
            map.provider.goTo(result.lat, result.lng, 15);
            showSearchResults(null);
            return false;
        };
        var div = document.createElement("div");
        div.appendChild(a);
        content.appendChild(div);
    });
    popup.style.display = "block";
}

function hamburger() {
    var menu = document.getElementById("menu");
    menu.style.display = menu.style.display == "block" ? "none" : "block";
}

// This page's address with the given map type, keeping the current position.
function getMapUrl(webPath, type) {
    var c = map.provider.center();
    return window.location.origin + webPath + "?type=" + type +
        "&lat=" + c.lat.toFixed(6) + "&lng=" + c.lng.toFixed(6) + "&zoom=" + Math.round(c.zoom);
}

function followLink(webPath, type) {
    window.location.href = getMapUrl(webPath, type);
}

function copyLink(webPath) {
    navigator.clipboard.writeText(getMapUrl(webPath, mapType));
    hamburger();
}

function createGoogleMapLink() {
    var c = map.provider.center();
    document.getElementById("googleMapLink").href =
        "https://www.google.com/maps/@" + c.lat.toFixed(6) + "," + c.lng.toFixed(6) + "," + Math.round(c.zoom) + "z";
}

function googleMapLink() {
    createGoogleMapLink();
    window.open(document.getElementById("googleMapLink").href);
}

function createOpenStreetMapLink() {
    var c = map.provider.center();
    document.getElementById("openStreetMapLink").href =
        "https://www.openstreetmap.org/#map=" + Math.round(c.zoom) + "/" + c.lat.toFixed(5) + "/" + c.lng.toFixed(5);
}

function openStreetMapLink() {
    createOpenStreetMapLink();
    window.open(document.getElementById("openStreetMapLink").href);
}

// A marker at the map's centre, listed under Markers; its list entry moves the map back to it.
function addMarker() {
    var c = map.provider.center();
    var label = "" + (++map.markerCount);
    map.provider.addMarker(c.lat, c.lng, label);
    var a = document.createElement("a");
    a.href = "#";
    a.textContent = label + " : " + c.lat.toFixed(5) + ", " + c.lng.toFixed(5);
    a.onclick = function() { map.provider.goTo(c.lat, c.lng, c.zoom); return false; };
    var li = document.createElement("li");
    li.appendChild(a);
    document.getElementById("markers").appendChild(li);
}
