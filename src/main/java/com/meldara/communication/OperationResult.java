/*
 * Three outcome values with no codes, so each one is identified only by its name or ordinal.
 */
package com.meldara.communication;

enum OperationResult {
    SUCCESS,
    NO_MODUEL,
    SUB_SUCCESS
}
