/*
 * Declares an empty abstract base class that is generic over two type parameters, T and Params.
 */
package com.alnedex.datasdk.interactor;

public abstract class UseCase<T,Params> {

}
