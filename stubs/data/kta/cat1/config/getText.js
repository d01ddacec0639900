function GetText(){
	this.returnBefore=function(){
		return "ÀÂÄÇÉÈÊËÎÏÔÖÙÛÜàâäçéèêëîïôöùûü"
	}
	this.returnAfter=function(){
		return "AAACEEEEIIOOUUUaaaceeeeiioouuu"
	}
	this.toString=function(){
		return "GetText"
	}
}
