package com.bravinor.store.edit.set;

/**
 * Empty class with no fields or methods, so it holds no state.
 */
public class SetPlanParaModel {

}
