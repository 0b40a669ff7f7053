/*
 * Names an ArrayList of PositionRecord values and adds no members.
 */
package com.meldara.communication;

import java.util.ArrayList;

class PositionRecordList extends ArrayList<PositionRecord> {

}
