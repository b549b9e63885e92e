/*
 * Empty class that declares no constants or behavior.
 */
package kd.imc.irew.common.query;

public class QueryFieldContant {
}
