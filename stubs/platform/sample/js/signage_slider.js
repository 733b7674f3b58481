// Shows the time under the slide text, once a second.
setInterval(function () {
    document.getElementById('slide').dataset.time = new Date().toLocaleTimeString();
}, 1000);
