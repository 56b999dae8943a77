package com.renlaria.jupiter.statistics;

/**
 * Extra fields of a monitor report (MonitorConfig.params), merged last into the reported event.
 */
public class StatisticsEntry extends EventParams {
}
