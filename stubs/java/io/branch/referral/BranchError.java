// Stand-in for the Branch SDK's BranchError (the stand-in never reports one).
package io.branch.referral;

public class BranchError {
}
