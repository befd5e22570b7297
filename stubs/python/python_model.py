# Stand-in for the product's Python model script run by PythonModel (pthToScript): MODEL_PREDICT with linear models.
# argv: argument file, output file. The model bytes (bytesPth) are JSON {"coef": [[intercept, w1, ..., wn], ...]},
# one row per class for a classifier (softmax of the rows' scores), one row for a regressor (the score)
# or a survival model (exp of the score, the relative risk).
import json
import math
import sys

with open(sys.argv[1]) as f:
    args = json.load(f)
with open(args["bytesPth"]) as f:
    coef = json.load(f)["coef"]


def score(row, x):
    return row[0] + sum(w * v for w, v in zip(row[1:], x))


out = []
for x in args["dataset"]:
    if args["model_type"] == "classifier":
        s = [score(row, x) for row in coef]
        top = max(s)
        e = [math.exp(v - top) for v in s]
        out.append([v / sum(e) for v in e])
    elif args["model_type"] == "survival":
        out.append(math.exp(score(coef[0], x)))
    else:
        out.append(score(coef[0], x))
with open(sys.argv[2], "w") as f:
    json.dump({"data": out}, f)
