/*
 * The box that the editing grid's page scripts put up while a post is under way:
 * new ProgressBar(text) makes it, show() puts it over the page, close() takes it away.
 */
function ProgressBar(text) {
	this.text = text;
	this.box = null;
}

ProgressBar.prototype.show = function () {
	if (this.box != null)
		return;
	this.box = document.createElement("div");
	this.box.style.cssText = "position:fixed;top:40%;left:50%;width:200px;margin-left:-100px;padding:12px;"
		+ "border:1px solid #9E9E9E;background:#FFFFFF;text-align:center;z-index:1000;";
	this.box.appendChild(document.createTextNode(this.text));
	document.body.appendChild(this.box);
};

ProgressBar.prototype.close = function () {
	if (this.box == null)
		return;
	this.box.parentNode.removeChild(this.box);
	this.box = null;
};
