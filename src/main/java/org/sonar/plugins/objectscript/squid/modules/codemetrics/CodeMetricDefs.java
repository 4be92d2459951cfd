package org.sonar.plugins.objectscript.squid.modules.codemetrics;

import org.sonar.squidbridge.measures.CalculatedMetricFormula;
import org.sonar.squidbridge.measures.MetricDef;

/** Class metrics, set on the class's SourceFile. */
public enum CodeMetricDefs implements MetricDef {
  /** Connected components among the methods. */
  LCOM4,
  /** Depth of inheritance tree. */
  DIT,
  /** Width of inheritance tree: the classes of the Extends list. */
  WIT;

  @Override
  public String getName() {
    return name();
  }

  @Override
  public boolean isCalculatedMetric() {
    return false;
  }

  @Override
  public boolean aggregateIfThereIsAlreadyAValue() {
    return false;
  }

  @Override
  public boolean isThereAggregationFormula() {
    return false;
  }

  @Override
  public CalculatedMetricFormula getCalculatedMetricFormula() {
    return null;
  }
}
