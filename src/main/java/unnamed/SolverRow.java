/*
 * Holds a row for a solver as a constant plus a list of variables, each carrying nine backup
 * weights. pickPivot chooses among the variables not flagged in the given array. updateFromRow
 * folds another row's variables, weights and constant into this one. addVariable and
 * removeVariable keep each variable's active flag in step with its membership.
 */
package unnamed;

import java.util.Arrays;

public final class SolverRow extends ConstraintListener {
  public Variable[] variables;
  public int size;
  public Variable[] delayStack;
  /**
   * Scratch holder shared by the methods: each sets its variable before reading weights through
   * it.
   */
  public UnknownFields helper;

  public SolverRow(AppStorage solverMode) {
    super(solverMode);
  }

  @Override
  public final Variable pickPivot(boolean[] at) {
    // bx is the index of the best candidate so far, or -1 while none has qualified.
    int bx = -1;
    for (int i = 0; i < size; i++) {
      Variable t = variables[i];
      if (at[t.rank] == true) {
        continue;
      }
      helper.variable = t;
      if (bx == -1) {
        // Weights are compared from index 8 down; a variable first qualifies only if its highest
        // nonzero weight is negative, e.g. backup[8]=0 and backup[7]=-3 qualify.
        for (int k = 8; k >= 0; k--) {
          float value = ((Variable) helper.variable).backup[k];
          if (value > 0) {
            bx = -1;
            break;
          } else if (value < 0) {
            bx = i;
            break;
          }
        }
      } else {
        Variable bxc = variables[bx];
        // The best is replaced when the first differing weight from the top is smaller, e.g. -5
        // beats -2 at index 8.
        for (int k = 8; k >= 0; k--) {
          float startCandidate = bxc.backup[k];
          float endCandidate = ((Variable) helper.variable).backup[k];
          if (endCandidate == startCandidate) {
            continue;
          }
          if (endCandidate < startCandidate) {
            bx = i;
          }
          break;
        }
      }
    }
    if (bx == -1) {
      return null;
    }
    return variables[bx];
  }

  @Override
  public final boolean isEmpty() {
    return size == 0;
  }

  @Override
  public final void updateFromRow(Solver solver, ConstraintListener row, boolean removeFromDefinition) {
    Variable rv = row.variable;
    // A row with no defining variable contributes nothing.
    if (rv == null) {
      return;
    }
    float[] rvBackup = rv.backup;
    VariableList rvList = row.list;
    int rvSize = rvList.size();
    for (int i = 0; i < rvSize; i++) {
      Variable v = rvList.variableAt(i);
      float amount = rvList.valueAt(i);
      boolean containsKey = true;
      helper.variable = v;
      if (v.active) {
        for (int j = 0; j < 9; j++) {
          ((Variable) helper.variable).backup[j] += rvBackup[j] * amount;
          // Float residue below 0.0001 snaps to zero; containsKey stays true only when all nine
          // weights end up zero, which removes the variable.
          if (Math.abs(((Variable) helper.variable).backup[j]) < 0.0001f) {
            ((Variable) helper.variable).backup[j] = 0.0f;
          } else {
            containsKey = false;
          }
        }
        if (containsKey) {
          ((SolverRow) helper.row).removeVariable((Variable) helper.variable);
        }
      } else {

        // A newly added variable's weights are overwritten with the scaled row weights rather than
        // accumulated.
        for (int j = 0; j < 9; j++) {
          if (rvBackup[j] != 0) {
            float amount2 = rvBackup[j] * amount;
            if (Math.abs(amount2) < 0.0001F) {
              amount2 = 0;
            }
            ((Variable) helper.variable).backup[j] = amount2;
          } else {
            ((Variable) helper.variable).backup[j] = 0f;
          }
        }
        addVariable(v);
      }
      constant += row.constant * amount;
    }

    // The substituted variable is dropped last, after its definition has been folded in.
    removeVariable(rv);
  }

  public final void addVariable(Variable v) {
    if (size + 1 > variables.length) {
      variables = Arrays.copyOf(variables, variables.length * 2);
      delayStack = Arrays.copyOf(variables, variables.length * 2);
    }
    variables[size] = v;
    size++;
    if (size > 1 && variables[size - 1].rank > v.rank) {
      for (int i = 0; i < size; i++) {
        delayStack[i] = variables[i];
      }
      Arrays.sort(delayStack, 0, size, new SortOption((byte) 8));
      for (int i = 0; i < size; i++) {
        variables[i] = delayStack[i];
      }
    }
    // The active flag makes updateFromRow accumulate into this variable's weights instead of
    // overwriting them.
    v.active = true;
    v.addListener(this);
  }

  public final void removeVariable(Variable v) {
    // The search is by identity, and later entries shift left to keep order; a variable that is
    // not present leaves everything unchanged.
    for (int i = 0; i < size; i++) {
      if (variables[i] == v) {
        for (int j = i; j < size - 1; j++) {
          variables[j] = variables[j + 1];
        }
        size--;
        v.active = false;
        return;
      }
    }
  }

  @Override
  public String toString() {
    final UnknownFields helper = this.helper;
    String result = " goal -> (" + constant + ") : ";
    for (int i = 0; i < size; i++) {
      Variable v = variables[i];
      helper.variable = v;
      result += helper + " ";
    }

    return result;
  }
}
