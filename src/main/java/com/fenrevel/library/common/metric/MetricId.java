/*
 * Lists the evaluation metrics the library knows, each paired with a text code. For every constant
 * the code is spelled exactly like the constant, so asString and fromString round-trip.
 * description gives a long label and shortName a compact one. Each of the three switches has a
 * case for all 31 constants. A constant added later therefore needs a case in all three switches,
 * or its labels fail and fromString rejects its code.
 */
package com.fenrevel.library.common.metric;

public enum MetricId {

    AUC("AUC"),
    AP("AP"),
    MEAN_AP("MEAN_AP"),
    PAIRED_AUC("PAIRED_AUC"),
    ACC("ACC"),
    BACC("BACC"),
    F1("F1"),
    AVG_F1("AVG_F1"),
    TP("TP"),
    FP("FP"),
    TN("TN"),
    FN("FN"),
    IG("IG"),
    IG_RATIO("IG_RATIO"),
    PRECISION("PRECISION"),
    RECALL("RECALL"),
    SENSITIVITY("SENSITIVITY"),
    SPECIFICITY("SPECIFICITY"),
    ROC_SENSITIVITY("ROC_SENSITIVITY"),
    ROC_SPECIFICITY("ROC_SPECIFICITY"),
    AVG_MCC("AVG_MCC"),
    MCC("MCC"),
    QUADRATIC_COHEN_KAPPA("QUADRATIC_COHEN_KAPPA"),
    R2("R2"),
    RAE("RAE"),
    RSE("RSE"),
    MAE("MAE"),
    MSE("MSE"),
    MSLE("MSLE"),
    CORRELATION("CORRELATION"),
    CI("CI"),;

    /**
     * Text code returned by asString. fromString accepts this same text in any letter case and
     * maps it back to the constant.
     */
    private final String value;

    MetricId(String value) {
        this.value = value;
    }

    /**
     * Returns the stored code, e.g. "IG_RATIO" for IG_RATIO, which fromString turns back into
     * IG_RATIO.
     */
    public String asString() {
        return value;
    }

    /**
     * Long human-readable label. Several labels add the metric's other common names in
     * parentheses, which shortName leaves out.
     */
    public String description() {
        switch (this) {
            case AUC:
                return "Area Under The Curve";
            case AP:
                return "Average Precision (a.k.a. Area Under the Precision-Recall curve)";
            case MEAN_AP:
                return "Mean Average Precision (a.k.a. Average Area Under the Precision-Recall curve)";
            case PAIRED_AUC:
                return "Paired AUC";
            case ACC:
                return "Accuracy";
            case BACC:
                return "Balanced Accuracy";
            case F1:
                return "F1 Score";
            case AVG_F1:
                return "Average F1 Score";
            case TP:
                return "True Positive Ratio";
            case FP:
                return "False Positive Ratio";
            case TN:
                return "True Negative Ratio";
            case FN:
                return "False Negative Ratio";
            case IG:
                return "Information Gain";
            case IG_RATIO:
                return "Information Gain Ratio";
            case PRECISION:
                return "Precision";
            case RECALL:
                // The label names Sensitivity as another name for this metric, yet SENSITIVITY is
                // a separate constant with its own code and label, so the two never compare equal.
                return "True Positive Rate (a.k.a. Sensitivity, Recall. Hit Rate)";
            case SENSITIVITY:
                return "Sensitivity";
            case SPECIFICITY:
                return "Specificity";
            case ROC_SENSITIVITY:
                return "Roc Sensitivity";
            case ROC_SPECIFICITY:
                return "False Positive Rate (a.k.a. False Alarm Rate)";
            case AVG_MCC:
                return "Average Matthews correlation criterion (avg phi coefficient)";
            case MCC:
                return "Matthews correlation criterion (phi coefficient)";
            case R2:
                return "R Square";
            case RAE:
                return "Relative Absolute Error";
            case RSE:
                return "Relative Squared Error";
            case MAE:
                return "Mean Absolute Error";
            case MSE:
                return "Mean Squared Error";
            case MSLE:
                return "Mean Squared Logarithmic Error";
            case CORRELATION:
                return "Correlation";
            case CI:
                return "Concordance Index";
            case QUADRATIC_COHEN_KAPPA:
                return "Quadratic Weighted Cohen's Kappa";
            default:
                // Reached only by a constant that has no case above. Every current constant has
                // one, so this fires only for a constant added to the enum without a label.
                throw new IncompatibleClassChangeError();
        }

    }

    /**
     * Compact display label. It matches description where that is already short, drops the
     * parenthesised aliases, and gives just the abbreviation for the regression errors, e.g. "MAE"
     * rather than "Mean Absolute Error".
     */
    public String shortName() {
        switch (this) {
            case AUC:
                return "Area Under The Curve";
            case AP:
                return "Average Precision";
            case MEAN_AP:
                return "Mean Average Precision";
            case PAIRED_AUC:
                return "Paired AUC";
            case ACC:
                return "Accuracy";
            case BACC:
                return "Balanced Accuracy";
            case F1:
                return "F1 Score";
            case AVG_F1:
                return "Average F1 Score";
            case TP:
                return "True Positive Ratio";
            case FP:
                return "False Positive Ratio";
            case TN:
                return "True Negative Ratio";
            case FN:
                return "False Negative Ratio";
            case IG:
                return "Information Gain";
            case IG_RATIO:
                return "Information Gain Ratio";
            case PRECISION:
                return "Precision";
            case RECALL:
                return "True Positive Rate";
            case SENSITIVITY:
                return "Sensitivity";
            case SPECIFICITY:
                return "Specificity";
            case ROC_SENSITIVITY:
                return "Roc Sensitivity";
            case ROC_SPECIFICITY:
                return "False Positive Rate";
            case AVG_MCC:
                return "Average Matthews correlation";
            case MCC:
                return "Matthews correlation";
            case R2:
                return "R Square";
            case RAE:
                return "RAE";
            case RSE:
                return "RSE";
            case MAE:
                return "MAE";
            case MSE:
                return "MSE";
            case MSLE:
                return "MSLE";
            case CORRELATION:
                return "CORRELATION";
            case CI:
                return "Concordance Index";
            case QUADRATIC_COHEN_KAPPA:
                return "Cohen's Kappa";
            default:
                // As in description, only a constant without a case gets here.
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Parses a metric name regardless of case, because the input is upper-cased before matching,
     * so "bacc", "Bacc" and "BACC" all give BACC. A null name fails with NullPointerException from
     * toUpperCase before any case is tried.
     */
    public static MetricId fromString(String metricName) {
        switch (metricName.toUpperCase()){
            case "AUC":
                return AUC;
            case "ACC":
                return ACC;
            case "BACC":
                return BACC;
            // An extra spelling that resolves to an existing constant. It has no reverse: asString
            // on BACC still gives "BACC", not "BALANCEDACC".
            case "BALANCEDACC":
                return BACC;
            case "F1":
                return F1;
            case "F1SCORE":
                return F1;
            case "AVG_F1":
                return AVG_F1;
            case "TP":
                return TP;
            case "FP":
                return FP;
            case "TN":
                return TN;
            case "FN":
                return FN;
            case "PRECISION":
                return PRECISION;
            case "RECALL":
                return RECALL;
            case "SENSITIVITY":
                return SENSITIVITY;
            case "SPECIFICITY":
                return SPECIFICITY;
            case "IG":
                return IG;
            case "IG_RATIO":
                return IG_RATIO;
            case "PAIRED_AUC":
                return PAIRED_AUC;
            case "ROC_SENSITIVITY":
                return ROC_SENSITIVITY;
            case "ROC_SPECIFICITY":
                return ROC_SPECIFICITY;
            case "MCC":
                return MCC;
            case "AVG_MCC":
                return AVG_MCC;
            case "AP":
                return AP;
            case "MEAN_AP":
                return MEAN_AP;
            case "R2":
                return R2;
            case "RAE":
                return RAE;
            case "RSE":
                return RSE;
            case "MAE":
                return MAE;
            case "MSE":
                return MSE;
            case "MSLE":
                return MSLE;
            case "CORRELATION":
                return CORRELATION;
            // Alias for CORRELATION. Together with BALANCEDACC and F1SCORE above, this is one of
            // three extra spellings the parser accepts.
            case "CORRCOEFF":
                return CORRELATION;
            case "CI":
                return CI;
            case "QUADRATIC_COHEN_KAPPA":
                return QUADRATIC_COHEN_KAPPA;
            default:
                // The message carries the caller's original spelling, not the upper-cased text
                // used for matching.
                throw  new IllegalArgumentException("Unknown metric ID "+metricName);
        }
    }

}
