package com.taldavel.commonlibs

/****************************LIST FUNCTIONS **********************************/
@Deprecated("Useless fonction that already existed", ReplaceWith("this.map(predicate)"))
fun <T, U> List<T>.listOfAttribute( predicate: (T) -> U ) = map { predicate(it) }
