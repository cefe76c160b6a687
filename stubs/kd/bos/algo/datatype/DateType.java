// Stand-in for the host platform: the column types of a data set.
package kd.bos.algo.datatype;

/**
 * Column types that the validator gives its data set fields.
 */
public enum DateType {
	LongType, IntegerType, StringType
}
