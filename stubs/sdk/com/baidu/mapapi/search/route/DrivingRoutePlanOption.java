// Stand-in for the Baidu search SDK's DrivingRoutePlanOption: the from/to nodes and the policy of a
// driving route request (the stand-in planner draws a straight line whatever the policy).
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	public enum DrivingPolicy {
		ECAR_DIS_FIRST
	}

	PlanNode mFrom;
	PlanNode mTo;
	DrivingPolicy mPolicy;

	public DrivingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	public DrivingRoutePlanOption policy(DrivingPolicy policy) {
		mPolicy = policy;
		return this;
	}
}
